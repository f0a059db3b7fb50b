/*
 * Shows the About screen: the version, a distribution-channel line, and rows that open help,
 * agreement, privacy and feedback pages in WebViewActivity, using a URL localized to Chinese or
 * English. Tapping the logo ten times zips the log directory, plus the camera history and record
 * cache folders when they exist, on an IO thread, then offers the archive through a share chooser.
 * Static helpers read and bump a persisted debug counter that, on debug builds, picks one of five
 * test channel names by its value modulo 5.
 */
package link.zhidou.free.talk.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import link.zhidou.app.base.SingleToast;
import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.base.MApp;
import link.zhidou.free.talk.ble.DeviceConsts;
import link.zhidou.free.talk.databinding.ActivityAboutBinding;
import link.zhidou.free.talk.utils.CameraHistoryUtil;
import link.zhidou.zdlibrary.deviceinfo.DeviceInfos;
import link.zhidou.zdlibrary.file.FileUtils;
import link.zhidou.zdlibrary.log.LogUtils;
import link.zhidou.zdlibrary.pref.SPUtils;
import link.zhidou.zdwidget.loading.LoadingDialog;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    public ActivityAboutBinding binding;

    /**
     * Each page URL must end in a two-letter language code, because its getter cuts off the last
     * two characters and appends a new code.
     */
    public static final String URL_HELP="https://app.example/Usehelp/list.html?language=zh";

    public static final String URL_AGREEMENT="https://app.example/Agreement/list.html?language=zh";

    public static final String URL_PRIVACY="https://app.example/PrivacyPolicy/list.html?language=zh";

    public static final String URL_FEEDBACK="https://app.example/FeedBack/list.html?language=zh";

    /**
     * Preference key for a counter that only ever grows; only its value modulo 5 affects the
     * channel name.
     */
    public static final String KEY_DEBUG_INDEX="PREF_KEY_DEBUG_INDEX";

    /**
     * Replaces the trailing "zh" with "zh" when the device language is Chinese and "en" otherwise,
     * so a French locale gets the URL ending "language=en".
     */
    public static String getHelpUrl(){
        String lang=Locale.getDefault().getLanguage();
        String urlStr=URL_HELP;
        urlStr=urlStr.substring(0,urlStr.length()-2);
        urlStr+="zh".equals(lang)?"zh":"en";
        return urlStr;
    }

    /**
     * Same suffix swap as getHelpUrl; every non-Chinese language falls back to English.
     */
    public static String getAgreementUrl(){
        String lang=Locale.getDefault().getLanguage();
        String urlStr=URL_AGREEMENT;
        urlStr=urlStr.substring(0,urlStr.length()-2);
        urlStr+="zh".equals(lang)?"zh":"en";
        return urlStr;
    }

    public static String getPrivacyUrl(){
        String lang=Locale.getDefault().getLanguage();
        String urlStr=URL_PRIVACY;
        urlStr=urlStr.substring(0,urlStr.length()-2);
        urlStr+="zh".equals(lang)?"zh":"en";
        return urlStr;
    }

    public static String getFeedbackUrl(){
        String lang=Locale.getDefault().getLanguage();
        String urlStr=URL_FEEDBACK;
        urlStr=urlStr.substring(0,urlStr.length()-2);
        urlStr+="zh".equals(lang)?"zh":"en";
        return urlStr;
    }

    public static void startSelf(Context context){
        Intent intent=new Intent(context,AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * A read-modify-write of the stored counter with no wrap-around, so each call advances to the
     * next of the five channel names.
     */
    public static void incrementDebugIndex(Context context){
        int debugIndex=getDebugIndex(context);
        debugIndex++;
        SPUtils.putInt(context,KEY_DEBUG_INDEX,debugIndex);
    }

    public static int getDebugIndex(Context context){
        return SPUtils.getInt(context,KEY_DEBUG_INDEX,0);
    }

    /**
     * Returns an empty string on non-debug builds. On debug builds, a stored index of 0, 5 or 10
     * falls to the default case, and 7 gives case 2.
     */
    public static String getDebugChannelName(Context context){
        String channelName="";
        if(DeviceInfos.isDebug()){
            int idx=getDebugIndex(context);
            switch (idx%5){
                case 1:
                    channelName="TEST_ZDKJ";
                    break;
                case 2:
                    channelName="TEST_RECORD";
                    break;
                case 3:
                    channelName="TEST_AUTO_LANG_RECO";
                    break;
                case 4:
                    channelName="TEST_LYXF_IMAGE_TRANS";
                    break;
                default:
                    channelName="TEST_LYXF_COMMON";
                    break;
            }
        }
        return channelName;
    }

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme),false);
        binding=ActivityAboutBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void initView() {
        try {
            PackageInfo packageInfo=MApp.get().getPackageManager().getPackageInfo(MApp.get().getPackageName(),0);
            String versionName=packageInfo.versionName;
            // The version name is passed through Html.fromHtml before display.
            binding.tvVersion.setText(Html.fromHtml(versionName));  //其中fromHtml为显示版本号
            String translatorChannel = DeviceInfos.getTranslatorChannel(this);
            // Upper-cases only the first character, so "abc" becomes "Abc" and the line reads
            // "From Abc Play.".
            String firstUpper = translatorChannel.substring(0, 1).toUpperCase();
            String rest = translatorChannel.substring(1);
            translatorChannel = firstUpper + rest;
            CharSequence fromPlay = "From " + translatorChannel + " Play.";
            String channel = DeviceConsts.getChannel();
            // The device channel is appended on a second line only when it is non-empty.
            if(!TextUtils.isEmpty(channel)){
                fromPlay = fromPlay + "\n" + channel;
            }
            binding.tvChannel.setText(fromPlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.llytBack.setOnClickListener(this);
        binding.clytHelp.setOnClickListener(this);
        binding.clytAgreement.setOnClickListener(this);
        binding.clytPrivacy.setOnClickListener(this);
        binding.clytFeedback.setOnClickListener(this);
        // Logo taps feed the hidden ten-tap log export.
        binding.ivLogo.setOnClickListener(v-> sendLogs());
        binding.tvTitle.setOnClickListener(v -> onTitleClick());
    }

    public final void onTitleClick() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        // Compares view references with == to find which bound row was clicked.
        if(binding.llytBack==v){
            finish();
        }else if(binding.clytHelp==v){
            WebViewActivity.start(this,getResources().getString(R.string.about_help),getHelpUrl());
        }else if(binding.clytAgreement==v){
            WebViewActivity.start(this,getResources().getString(R.string.about_agreement),getAgreementUrl());
        }else if(binding.clytPrivacy==v){
            WebViewActivity.start(this,getResources().getString(R.string.about_privacy),getPrivacyUrl());
        }else if(binding.clytFeedback==v){
            WebViewActivity.start(this,getResources().getString(R.string.about_feedback),getFeedbackUrl());
        }
    }

    /**
     * Counts logo taps and resets to 0 on the tenth, so each export needs another ten taps.
     */
    public int clickCount=0;

    // 连续点击10次后打包日志并分享
    public final void sendLogs() {
        clickCount++;
        // Taps one through nine return here; only the tenth continues.
        if(clickCount!=10){
            return;
        }
        clickCount=0;
        log("sendLog");
        final File cacheDir = LogUtils.getLogFileDir(MApp.get());
        final File recordCacheDir=new File(MApp.get().getExternalCacheDir(),"recordCache");
        // The export requires the log directory; camera history and record cache are passed as
        // null when they are missing.
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
            // The second-resolution timestamp gives each export its own zip name.
            String time = simpleDateFormat.format(new Date());

            final File file = new File(MApp.get().getExternalCacheDir(), "log_" + time + ".zip");
            // The loading dialog is dismissed in both the success and the error callbacks.
            LoadingDialog.show(this, 0, 0, true, 5000L, 0.3f);
            // The zip runs on the IO scheduler and the result is observed on the main thread,
            // because the callbacks show dialogs, toasts and activities.
            addDisposable(Single.<Boolean>create(emitter -> {
                log("sendLog start zip logs");
                boolean ret = FileUtils.zip(file, cacheDir, CameraHistoryUtil.getCameraHistoryDirectory().exists()?CameraHistoryUtil.getCameraHistoryDirectory():null,recordCacheDir.exists()?recordCacheDir:null);
                log("sendLog zip ret=" + ret);
                emitter.onSuccess(ret);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(zipped -> {
                LoadingDialog.dismiss(this);
                if (!zipped) {
                    SingleToast.show(MApp.get(), "日志打包失败");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                String authority = MApp.get().getPackageName() + ".fileprovider";
                Uri uri;
                // From API 24 a file URI cannot be shared with other apps, so a FileProvider
                // content URI is built; the package name plus ".fileprovider" must match the
                // provider declared for the app.
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(MApp.get(), authority, file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // A generic binary type lets any app that accepts files appear in the chooser.
                intent.setType("application/octet-stream");
                try {
                    log("sendLog start activity 1");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, file.getName()));
                    log("sendLog start activity 1 done");
                } catch (Exception e) {
                    // If the first chooser launch throws, it retries once with a mailto data URI
                    // set alongside the attachment.
                    log("sendLog start activity 2");
                    //导出可选择应用列表
                    intent.setDataAndType(Uri.parse("mailto:"), "application/octet-stream");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, file.getName()));
                    log("sendLog start activity 2 done");
                }

            }, throwable -> {
                // The error path logs the cause, clears the dialog, shows a toast, then shows the
                // external cache path where the zip is written.
                log("sendLog error: " + LogUtils.getCause(throwable));
                LoadingDialog.dismiss(this);
                SingleToast.show(MApp.get(), "日志打包异常");
                new AlertDialog.Builder(this).setMessage(MApp.get().getExternalCacheDir().getPath()).
                        setPositiveButton(R.string.common_confirm, (dialog, which) -> dialog.dismiss())
                        .show();
            }));
        } else {
            // With no log directory, only a toast is shown and nothing is zipped.
            log("sendLog no log");
            SingleToast.show(MApp.get(), "无日志文件");
        }
    }

}
