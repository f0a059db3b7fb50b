package link.zhidou.free.talk.ui.activity.call;

import android.content.Intent;

/**
 * Opened with a call invitation shared to this app (text containing the room number): joins that
 * call with the last call type chosen.
 */
public class ReceivedInvitationActivity extends JoinCallActivity {

    @Override
    public void initData() {
        String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            mBinding.edtRoomNo.setText(text);
            join(text);
        }
    }
}
