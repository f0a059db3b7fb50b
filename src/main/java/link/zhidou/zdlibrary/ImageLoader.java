package link.zhidou.zdlibrary;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * The second overload differs only in passing errorImage into the chain before the final call that
 * takes imageView.
 */
public class ImageLoader {

    /**
     * 将图片加载到imageView上面
     *
     * @param context   上下文
     * @param url       需要加载的图片地址
     * @param imageView 到的imageView
     */
    public static void loadInto(Context context, String url, ImageView imageView) {
        com.bumptech.glide.Glide.with(context).load(url).into(imageView);
    }

    /**
     * 将图片加载到imageView上面
     *
     * @param context   上下文
     * @param url       需要加载的图片地址
     * @param imageView 到的imageView
     */
    public static void loadInto(Context context, String url, ImageView imageView, @DrawableRes int errorImage) {
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .error(errorImage)
                .into(imageView);
    }

}
