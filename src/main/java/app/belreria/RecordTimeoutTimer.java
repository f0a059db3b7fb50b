/*
 * A 10-second CountDownTimer that ends a speaking session when no recognition result arrives,
 * working directly on FreeTranslateFragment's package-private flags and methods. A result cancels
 * it on the next tick, and handleResult starts it again after each finished utterance.
 */
package app.belreria;

import android.os.CountDownTimer;
import android.view.View;

import link.zhidou.free.talk.R;
import link.zhidou.zdwidget.popup.SimpleMsgDialog;

public class RecordTimeoutTimer extends CountDownTimer {

    private final FreeTranslateFragment owner;

    public RecordTimeoutTimer(final FreeTranslateFragment owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // STT results set isBusyTranslating, so activity within the window consumes the flag and
        // cancels this countdown.
        if (owner.isBusyTranslating) {
            owner.isBusyTranslating = false;
            owner.silenceTimer.cancel();

        }
    }

    @Override
    public void onFinish() {
        // An outside stop request resets quietly with no prompt.
        if (owner.stopRequested) {
            owner.silenceTimer.cancel();
            owner.stopRecordingTimer();
            owner.showWelcomeState();
            owner.isBusyTranslating = true;
            return;
        }
        owner.pauseRecording();
        owner.showWelcomeState();

        // When the 60-second limit already fired, recordTimer has handled saving, so no prompt is
        // shown.
        if (owner.isTimedOut) {
            owner.silenceTimer.cancel();
        } else {
            new SimpleMsgDialog(owner.getContext())
                    .setMessage(R.string.recording_prompt)
                    .setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                        owner.clearPendingSave();
                        if (owner.hasPendingSave) {
                            owner.showSaveDialog();
                        }
                        owner.stopRecordingTimer();
                        dialog.dismiss();
                    })
                    .setPositiveButton(R.string.common_confirm, (dialog, which) -> {
                        // Confirm restarts recording and zeroes elapsedTime so the next
                        // chronometer start counts a fresh 60 s.
                        owner.onSaveHook();
                        owner.startVoiceRecording();
                        owner.binding().clFreeView.setVisibility(View.GONE);
                        owner.binding().clVoice.setVisibility(View.VISIBLE);
                        owner.resumeChronometer();
                        owner.isBusyTranslating = false;
                        owner.elapsedTime = 0;
                        dialog.dismiss();
                    }).show();
            owner.silenceTimer.cancel();
        }
    }
}
