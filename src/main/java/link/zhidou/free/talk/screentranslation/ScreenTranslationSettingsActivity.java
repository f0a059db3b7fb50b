/*
 * Settings screen for screen translation. It holds three language pairs (full-screen, voice and
 * tap), the idle icon mode and the voice source, and every value is read from and written to
 * LanguagePrefs. Clicking a language label opens LanguageSelectActivity for a result.
 * onActivityResult writes the chosen pair back and refreshes all six labels. The exchange icons
 * swap a pair in place through the getter/setter interfaces. A change to the idle mode is
 * broadcast inside the package straight away. The voice source is only saved.
 */
package link.zhidou.free.talk.screentranslation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.base.BaseActivity;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.translate.engine.Language;

/**
 * 屏幕翻译设置页：全屏、语音、点按翻译的语言，空闲时图标半透明或隐藏，语音来源。
 */
public class ScreenTranslationSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Lets swapLanguages read any of the three stored pairs through method references such as
     * LanguagePrefs::getTapOrigLanguage.
     */
    public interface LanguageGetter {
        Language getLanguage(Context context);
    }

    /**
     * The writing counterpart to LanguageGetter, passed as a LanguagePrefs setter reference.
     */
    public interface LanguageSetter {
        void setLanguage(Context context, Language language);
    }

    /**
     * When the context is not an Activity (for example a service), NEW_TASK is needed to start an
     * activity. CLEAR_TOP and SINGLE_TOP then reuse an existing instance instead of stacking a new
     * one.
     */
    public static void startSelf(Context context) {
        Intent intent = new Intent(context, ScreenTranslationSettingsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * Six request codes, one for each label. onActivityResult groups them in pairs by mode, so
     * both codes of a mode store the same way.
     */
    public static final int REQUEST_FULL_SCREEN_ORIG = 1;
    public static final int REQUEST_FULL_SCREEN_TRANS = 2;
    public static final int REQUEST_VOICE_ORIG = 3;
    public static final int REQUEST_VOICE_TRANS = 4;
    public static final int REQUEST_TAP_ORIG = 5;
    public static final int REQUEST_TAP_TRANS = 6;

    public TextView tvFullScreenOrig;
    public TextView tvFullScreenTrans;
    public TextView tvVoiceOrig;
    public TextView tvVoiceTrans;
    public TextView tvTapOrig;
    public TextView tvTapTrans;

    @Override
    public View getContentView() {
        coloredStatus(getResources().getColor(R.color.color_theme), false);
        return getLayoutInflater().inflate(R.layout.activity_screen_translation_settings, null);
    }

    @Override
    public void initView() {
        findViewById(R.id.llytBack).setOnClickListener(v -> finish());

        RadioGroup rgIdle = findViewById(R.id.rgIdle);
        // The stored idle mode 0 means semi-transparent. Any other value selects the semi-hidden
        // button.
        rgIdle.check(LanguagePrefs.getIdleMode(this) == 0
                ? R.id.rbIdleSemiTransparent : R.id.rbIdleSemiHidden);
        rgIdle.setOnCheckedChangeListener((group, checkedId) -> {
            int mode = checkedId == R.id.rbIdleSemiTransparent ? 0 : 1;
            LanguagePrefs.setIdleMode(this, mode);
            // The controller's receiver re-applies the idle look at once.
            sendBroadcast(new Intent("ACTION_SCREEN_TRANSLATION_SETTINGS").setPackage(getPackageName()));
        });

        tvFullScreenOrig = findViewById(R.id.tvFullScreenOrig);
        tvFullScreenTrans = findViewById(R.id.tvFullScreenTrans);
        tvVoiceOrig = findViewById(R.id.tvVoiceOrig);
        tvVoiceTrans = findViewById(R.id.tvVoiceTrans);
        tvTapOrig = findViewById(R.id.tvTapOrig);
        tvTapTrans = findViewById(R.id.tvTapTrans);

        // The full-screen, voice and tap labels all share onClick, which tells them apart by view
        // id.
        tvFullScreenOrig.setOnClickListener(this);
        findViewById(R.id.tvFullScreenTrans).setOnClickListener(this);
        // Each exchange icon passes its own mode's getters, setters and label views, so the same
        // swap code serves all three pairs.
        findViewById(R.id.ivFullScreenExchange).setOnClickListener(v -> swapLanguages(
                LanguagePrefs::getFullScreenOrigLanguage, LanguagePrefs::setFullScreenOrigLanguage,
                LanguagePrefs::getFullScreenTransLanguage, LanguagePrefs::setFullScreenTransLanguage,
                tvFullScreenOrig, tvFullScreenTrans));

        findViewById(R.id.tvVoiceOrig).setOnClickListener(this);
        findViewById(R.id.tvVoiceTrans).setOnClickListener(this);
        findViewById(R.id.ivVoiceExchange).setOnClickListener(v -> swapLanguages(
                LanguagePrefs::getVoiceOrigLanguage, LanguagePrefs::setVoiceOrigLanguage,
                LanguagePrefs::getVoiceTransLanguage, LanguagePrefs::setVoiceTransLanguage,
                tvVoiceOrig, tvVoiceTrans));
        tvTapOrig.setOnClickListener(this);
        tvTapTrans.setOnClickListener(this);
        findViewById(R.id.ivTapExchange).setOnClickListener(v -> swapLanguages(
                LanguagePrefs::getTapOrigLanguage, LanguagePrefs::setTapOrigLanguage,
                LanguagePrefs::getTapTransLanguage, LanguagePrefs::setTapTransLanguage,
                tvTapOrig, tvTapTrans));

        RadioGroup rgVoiceSource = findViewById(R.id.rgVoiceSource);
        // The stored voice source 0 selects the inner source. Any other value selects the outer
        // one.
        rgVoiceSource.check(LanguagePrefs.getVoiceSource(this) == 0
                ? R.id.rbVoiceSourceInner : R.id.rbVoiceSourceOuter);
        // The mapping is 0 for the inner source and 1 for the outer one. This value is saved but
        // no broadcast is sent for it.
        rgVoiceSource.setOnCheckedChangeListener((group, checkedId) -> {
            int mode = checkedId == R.id.rbVoiceSourceInner ? 0 : 1;
            LanguagePrefs.setVoiceSource(this, mode);
        });

        refreshLabels();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no data leaves the stored languages and the labels
        // unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        // The selector returns the whole pair. Either value may be absent, and an absent value
        // keeps its stored language.
        Language from = (Language) data.getSerializableExtra("EXTRA_FROM_LANGUAGE");
        Language to = (Language) data.getSerializableExtra("EXTRA_TO_LANGUAGE");
        switch (requestCode) {
            // The codes for both sides of a mode store the same way: from becomes the source
            // language and to becomes the target. For example, with a REQUEST_FULL_SCREEN_TRANS
            // result where from is English and to is French, both full-screen settings are
            // overwritten.
            case REQUEST_FULL_SCREEN_ORIG:
            case REQUEST_FULL_SCREEN_TRANS:
                if (from != null) LanguagePrefs.setFullScreenOrigLanguage(this, from);
                if (to != null) LanguagePrefs.setFullScreenTransLanguage(this, to);
                break;
            case REQUEST_VOICE_ORIG:
            case REQUEST_VOICE_TRANS:
                if (from != null) LanguagePrefs.setVoiceOrigLanguage(this, from);
                if (to != null) LanguagePrefs.setVoiceTransLanguage(this, to);
                break;
            case REQUEST_TAP_ORIG:
            case REQUEST_TAP_TRANS:
                if (from != null) LanguagePrefs.setTapOrigLanguage(this, from);
                if (to != null) LanguagePrefs.setTapTransLanguage(this, to);
                break;
            default:
                break;
        }
        // All six labels are read again from LanguagePrefs, whatever the request code was.
        refreshLabels();
    }

    @Override
    public void onClick(View v) {
        // The second argument to openLanguageSelect is 0 for a source-side label and 1 for a
        // target-side label. Both languages of the pair are always passed, so the selector can
        // show the current pair.
        int id = v.getId();
        if (id == R.id.tvFullScreenOrig) {
            openLanguageSelect(REQUEST_FULL_SCREEN_ORIG, 0,
                    LanguagePrefs.getFullScreenOrigLanguage(this),
                    LanguagePrefs.getFullScreenTransLanguage(this),
                    LanguagePrefs.getFullScreenOrigLanguages(),
                    LanguagePrefs.getFullScreenTransLanguages());
        } else if (id == R.id.tvFullScreenTrans) {
            openLanguageSelect(REQUEST_FULL_SCREEN_TRANS, 1,
                    LanguagePrefs.getFullScreenOrigLanguage(this),
                    LanguagePrefs.getFullScreenTransLanguage(this),
                    LanguagePrefs.getFullScreenOrigLanguages(),
                    LanguagePrefs.getFullScreenTransLanguages());
        } else if (id == R.id.tvVoiceOrig) {
            // Voice and tap use one list for both sides, while full-screen supplies separate
            // source and target lists.
            ArrayList<Language> list = LanguagePrefs.getLanguageList();
            openLanguageSelect(REQUEST_VOICE_ORIG, 0,
                    LanguagePrefs.getVoiceOrigLanguage(this),
                    LanguagePrefs.getVoiceTransLanguage(this), list, list);
        } else if (id == R.id.tvVoiceTrans) {
            ArrayList<Language> list = LanguagePrefs.getLanguageList();
            openLanguageSelect(REQUEST_VOICE_TRANS, 1,
                    LanguagePrefs.getVoiceOrigLanguage(this),
                    LanguagePrefs.getVoiceTransLanguage(this), list, list);
        } else if (id == R.id.tvTapOrig) {
            ArrayList<Language> list = LanguagePrefs.getLanguageList();
            openLanguageSelect(REQUEST_TAP_ORIG, 0,
                    LanguagePrefs.getTapOrigLanguage(this),
                    LanguagePrefs.getTapTransLanguage(this), list, list);
        } else if (id == R.id.tvTapTrans) {
            ArrayList<Language> list = LanguagePrefs.getLanguageList();
            openLanguageSelect(REQUEST_TAP_TRANS, 1,
                    LanguagePrefs.getTapOrigLanguage(this),
                    LanguagePrefs.getTapTransLanguage(this), list, list);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each label shows the language's string resource when resIdDesc is not 0, and the language's
     * name() otherwise. Each getter result is dereferenced, so LanguagePrefs must return a
     * non-null language.
     */
    public final void refreshLabels() {
        Language fsOrig = LanguagePrefs.getFullScreenOrigLanguage(this);
        Language fsTrans = LanguagePrefs.getFullScreenTransLanguage(this);
        tvFullScreenOrig.setText(fsOrig.resIdDesc != 0 ? getString(fsOrig.resIdDesc) : fsOrig.name());
        tvFullScreenTrans.setText(fsTrans.resIdDesc != 0 ? getString(fsTrans.resIdDesc) : fsTrans.name());
        Language vOrig = LanguagePrefs.getVoiceOrigLanguage(this);
        Language vTrans = LanguagePrefs.getVoiceTransLanguage(this);
        tvVoiceOrig.setText(vOrig.resIdDesc != 0 ? getString(vOrig.resIdDesc) : vOrig.name());
        tvVoiceTrans.setText(vTrans.resIdDesc != 0 ? getString(vTrans.resIdDesc) : vTrans.name());
        Language tOrig = LanguagePrefs.getTapOrigLanguage(this);
        Language tTrans = LanguagePrefs.getTapTransLanguage(this);
        tvTapOrig.setText(tOrig.resIdDesc != 0 ? getString(tOrig.resIdDesc) : tOrig.name());
        tvTapTrans.setText(tTrans.resIdDesc != 0 ? getString(tTrans.resIdDesc) : tTrans.name());
    }

    /**
     * Thin wrapper that passes every argument unchanged to LanguageSelectActivity.startForResult.
     * The result comes back to onActivityResult with the same request code.
     */
    public final void openLanguageSelect(int requestCode, int type, Language sourceLanguage,
                                    Language targetLanguage, ArrayList<Language> origLanguages,
                                    ArrayList<Language> transLanguages) {
        LanguageSelectActivity.startForResult(this, requestCode, type, sourceLanguage, targetLanguage,
                origLanguages, transLanguages);
    }

    /**
     * Both languages are read before either is written, so neither value is lost in the swap. For
     * example, source English and target Chinese become source Chinese and target English. The
     * labels are set straight from the swapped values instead of calling refreshLabels.
     */
    public final void swapLanguages(LanguageGetter getOrig, LanguageSetter setOrig,
                               LanguageGetter getTrans, LanguageSetter setTrans,
                               TextView tvOrig, TextView tvTrans) {
        Language orig = getOrig.getLanguage(this);
        Language trans = getTrans.getLanguage(this);
        setOrig.setLanguage(this, trans);
        setTrans.setLanguage(this, orig);
        tvOrig.setText(trans.resIdDesc != 0 ? getString(trans.resIdDesc) : trans.name());
        tvTrans.setText(orig.resIdDesc != 0 ? getString(orig.resIdDesc) : orig.name());
    }
}
