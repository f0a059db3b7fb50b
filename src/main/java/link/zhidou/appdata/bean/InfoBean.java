package link.zhidou.appdata.bean;

/**
 * Account information kept by the app in MApp.infoBean; nothing in the app fills or reads it yet.
 */
public class InfoBean extends BaseResp {
}
