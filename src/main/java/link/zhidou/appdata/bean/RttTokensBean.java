package link.zhidou.appdata.bean;

/**
 * The rtt tokens kept by the app in MApp.rttTokensBean; nothing in the app fills or reads it yet.
 */
public class RttTokensBean extends BaseResp {
}
