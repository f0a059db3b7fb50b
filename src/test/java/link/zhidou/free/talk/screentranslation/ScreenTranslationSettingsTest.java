/*
 * One test drives the settings activity by clicking views in its decor view. It reads each choice
 * back from LanguagePrefs and from the labels that the page refreshes. The ball window is created
 * first, through enableService and the controller. That way the semi-hidden idle choice can be
 * checked on the live ball after idle.
 */
package link.zhidou.free.talk.screentranslation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import link.zhidou.free.talk.R;
import link.zhidou.free.talk.ui.activity.LanguageSelectActivity;
import link.zhidou.translate.engine.Language;

/**
 * The screen-translation settings page: languages of each mode, idle look (applied to the ball at
 * once through the settings broadcast) and voice source.
 */
public class ScreenTranslationSettingsTest extends ScreenTestBase {

    @Test
    public void settingsPageSavesChoicesAndFadesBall() {
        // The ball has to exist before the page opens, so that changing the idle mode has a window
        // to act on.
        loginDevice("AA:BB:CC:DD:EE:FF", "TT-Talk K1");
        enableService();
        ctl().setEnabled(true);
        idle();
        // The languages are stored before the activity is built, so its setup shows them in the
        // labels.
        LanguagePrefs.setTapOrigLanguage(mApp, Language.en_US);
        LanguagePrefs.setTapTransLanguage(mApp, Language.ja_JP);
        ScreenTranslationSettingsActivity page = Robolectric.buildActivity(ScreenTranslationSettingsActivity.class).setup().get();
        TextView tapOrig = page.findViewById(R.id.tvTapOrig);
        assertEquals(page.getString(Language.en_US.resIdDesc), tapOrig.getText().toString());

        // The exchange button swaps both stored tap languages and rewrites the source label.
        click(page.getWindow().getDecorView(), R.id.ivTapExchange);
        assertEquals(Language.ja_JP, LanguagePrefs.getTapOrigLanguage(mApp));
        assertEquals(Language.en_US, LanguagePrefs.getTapTransLanguage(mApp));
        assertEquals(page.getString(Language.ja_JP.resIdDesc), tapOrig.getText().toString());

        click(page.getWindow().getDecorView(), R.id.tvVoiceOrig);
        // The voice language row opens LanguageSelectActivity for a result. The result carries
        // both languages as the extras EXTRA_FROM_LANGUAGE and EXTRA_TO_LANGUAGE, and both are
        // stored from that one answer.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LanguageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_FROM_LANGUAGE", Language.fr_FR).putExtra("EXTRA_TO_LANGUAGE", Language.de_DE));
        assertEquals(Language.fr_FR, LanguagePrefs.getVoiceOrigLanguage(mApp));
        assertEquals(Language.de_DE, LanguagePrefs.getVoiceTransLanguage(mApp));
        assertEquals(page.getString(Language.de_DE.resIdDesc),
                ((TextView) page.findViewById(R.id.tvVoiceTrans)).getText().toString());

        click(page.getWindow().getDecorView(), R.id.rbVoiceSourceOuter);
        // The outer voice-source radio button stores 1.
        assertEquals(1, LanguagePrefs.getVoiceSource(mApp));

        ScreenTranslationBallWindow ball = ctl().ballWindow;
        click(page.getWindow().getDecorView(), R.id.rbIdleSemiHidden);
        idle();
        assertEquals(1, LanguagePrefs.getIdleMode(mApp));
        // The semi-hidden choice stores 1 and sets the ball to DOCKED_IDLE_ALPHA. It also moves
        // ballX to the dock position computed from restX.
        assertEquals(ScreenTranslationBallWindow.DOCKED_IDLE_ALPHA, ball.getAlpha(), 0f);
        assertEquals(ball.computeDockX(ball.restX), ball.ballX, 0f);

        click(page.getWindow().getDecorView(), R.id.llytBack);
        // The back row finishes the page.
        assertTrue(page.isFinishing());
    }
}
