/*
 * Shows a list of teaching video titles and plays the tapped one in the VideoView on the same
 * screen. The titles and addresses are two string arrays matched by position, so the title at
 * index i plays the address at index i.
 */
package link.zhidou.free.talk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.viewbinding.ViewBinding;

import link.zhidou.app.base.BaseActivity;
import link.zhidou.free.talk.R;

/**
 * Lists the teaching videos and plays the one tapped. Titles and addresses come from the arrays
 * teaching_video_titles and teaching_video_urls; a title without an address plays nothing.
 */
public class TeachingVideosActivity extends BaseActivity<ViewBinding> {

    public static void startSelf(Context context) {
        context.startActivity(new Intent(context, TeachingVideosActivity.class));
    }

    @Override
    public View getContentView() {
        return getLayoutInflater().inflate(R.layout.activity_teaching_videos, null);
    }

    @Override
    public void initView() {
        String[] urls = getResources().getStringArray(R.array.teaching_video_urls);
        VideoView vvVideo = findViewById(R.id.vvVideo);
        ListView lvVideos = findViewById(R.id.lvVideos);
        lvVideos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.teaching_video_titles)));
        lvVideos.setOnItemClickListener((parent, view, position, id) -> {
            // A title beyond the end of the address array, or one with an empty address, is
            // ignored. Tapping another title replaces the video that is playing.
            if (position < urls.length && !TextUtils.isEmpty(urls[position])) {
                vvVideo.setVideoURI(Uri.parse(urls[position]));
                vvVideo.start();
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }
}
