/*
 * Configures Fresco SimpleDraweeViews. Each load method sets placeholder and failure images,
 * optional circle or corner rounding on the view's hierarchy, and the image URI, either directly
 * or through a built controller. The convenience methods chain downward: loadDefaultImage calls
 * loadRoundedImage with radius 0, which calls loadImageWithRadius. loadImageWithAspectRatio builds
 * a listener and hands it to loadImageWithListener. One lazily created instance is kept in a
 * static field, and the Context is never stored.
 */
package co.pelvozo.pay.util;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import co.pelvozo.pay.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fresco 图片加载工具
 * */
public class DraweeHelper {
    private static DraweeHelper instance;
    /**
     * Used through loadRoundedImage, and so by loadDefaultImage. The fallback field below is used
     * only by loadImageWithListener.
     */
    private int defaultPlaceholder = R.drawable.globe_defalut_gray;
    private int fallbackPlaceholder = R.drawable.globe_defalut_2;

    public DraweeHelper(Context context){

    }

    /**
     * The context reaches only the constructor, which ignores it, so later calls with another
     * context get the same instance.
     */
    public static DraweeHelper getInstance(Context context){
        if (instance == null){
            instance = new DraweeHelper(context);
        }

        return instance;
    }

    /**
     * 默认配置header
     * @param view
     * @param image
     */
    public void applyHierarchy(SimpleDraweeView view, int image) {
        // Sets one drawable as both placeholder and failure image and makes the view circular.
        // Unlike the load methods, it sets no URI.
        GenericDraweeHierarchy hierarchy = view.getHierarchy();

        hierarchy.setPlaceholderImage(image);
        hierarchy.setFailureImage(image);

        // The zero corner radius is only a base; setRoundAsCircle makes the view round whatever
        // the radius.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(0f);
        roundingParams.setRoundAsCircle(true);
        hierarchy.setRoundingParams(roundingParams);
    }

    /**
     * 加载图片(圆形)
     * @param url
     * @param view
     */
    public void loadImage(String url, SimpleDraweeView view){
        loadImageWithPlaceholder(url, view, R.drawable.globe_defalut_gray);
    }

    /**
     * 加载图片(圆形)
     * @param url
     * @param view
     * @param placeholder
     */
    public void loadImageWithPlaceholder(String url, SimpleDraweeView view, int placeholder){
        // Null or empty URLs skip trimming and reach setUri unchanged.
        if (!TextUtils.isEmpty(url)){
            url = url.trim();
        }
        // An empty subclass, so it adds nothing beyond the base listener's default no-op
        // callbacks.
        ControllerListener listener = new BaseControllerListener(){
        };
        // Passing the view's current controller lets Fresco reuse it. Tap-to-retry lets the user
        // reload after a failure, and animated images start on their own.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .setTapToRetryEnabled(true)
                .setOldController(view.getController())
                .setControllerListener(listener)
                .build();
        view.setController(controller);

        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // The same drawable is shown while loading and after a failure.
        hierarchy.setPlaceholderImage(placeholder);
        hierarchy.setFailureImage(placeholder);
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(0f);
        roundingParams.setRoundAsCircle(true);
        hierarchy.setRoundingParams(roundingParams);
    }


    /**
     * 加载图片
     * @param url
     * @param view
     * @param radius
     */
    public void loadImageWithRadius(String url,SimpleDraweeView view,int radius,int placehold,boolean isCircle){
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // A placeholder of 0 means none: the hierarchy keeps whatever placeholder and failure
        // images it already had.
        if (placehold != 0){
            hierarchy.setPlaceholderImage(placehold);
            hierarchy.setFailureImage(placehold);
        }

        if (!TextUtils.isEmpty(url)){
            url = url.trim();
        }

        view.setImageURI(url);

        // With a radius of 0 or less the rounding params are left untouched, so a view rounded by
        // an earlier call stays rounded. isCircle takes effect only when the radius is positive.
        if(radius > 0){
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
            if (isCircle){
                roundingParams.setRoundAsCircle(true);
            }
            hierarchy.setRoundingParams(roundingParams);
        }
    }

    public void loadImageWithListener(String url, SimpleDraweeView view,int radius,boolean isCircle,ControllerListener listener){
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // Always uses the fallback placeholder, not the default field.
        hierarchy.setPlaceholderImage(fallbackPlaceholder);
        hierarchy.setFailureImage(fallbackPlaceholder);

        // The URI is set here in every case; when a listener is given, a controller built below
        // then replaces it.
        if (!TextUtils.isEmpty(url)){
            view.setImageURI(url.trim());
        }else{
            view.setImageURI(url);
        }

        if(radius > 0){
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
            if (isCircle){
                roundingParams.setRoundAsCircle(true);
            }
            hierarchy.setRoundingParams(roundingParams);
        }

        // The listener is attached only when it is non-null and the URL is non-empty; otherwise it
        // is never called. Unlike loadImageWithPlaceholder, this controller does not reuse the
        // view's old one.
        if(listener != null && !TextUtils.isEmpty(url)){
            Uri uri = Uri.parse(url.trim());
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(listener)
                            .setUri(uri)
                            .build();
            view.setController(controller);
        }
    }

    /**
     * 加载图片
     * @param url
     * @param view
     */
    public void loadDefaultImage(String url,SimpleDraweeView view){

       loadRoundedImage(url, view, 0);
    }

    /**
     * 加载默认图片
     * @param url
     * @param view
     */
    public void loadRoundedImage(String url,SimpleDraweeView view,int radius){
        loadImageWithRadius(url, view, radius, defaultPlaceholder, false);
    }

    /**
     * 加载图片设置宽高比
     * @param url
     * @param view
     * @param radius
     */
    public void loadImageWithAspectRatio(String url, final SimpleDraweeView view,int radius){
        // Shapes the view to the image. The aspect ratio is 1 while an intermediate image shows or
        // after a failure, and width divided by height once the final image arrives.
        ControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>(){

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                System.out.println("------>onIntermediateImageSet:");
                view.setAspectRatio(1f);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                 if(imageInfo == null){
                     return;
                 }

                 int w = imageInfo.getWidth();
                 int h = imageInfo.getHeight();
                 // width and scale feed only the debug log below.
                 int width = view.getWidth();
                 float scale = (float) view.getWidth()/w;

                 Logger.logDebug("----->w:"+w+":"+h+":"+width+":"+scale);

                 // Zero sizes are skipped so the ratio never becomes infinite or NaN, and the
                 // previous ratio stays. An 800 by 400 image gives 2.0, so the view becomes half
                 // as tall as it is wide.
                 if(w != 0 && h != 0){
                     float ratio =  (float)w/(float)h;
                     System.out.println("------>setAspectRatio:"+ratio);
                     view.setAspectRatio(ratio);
                 }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                System.out.println("------>onFailure:");
                view.setAspectRatio(1f);
            }
        };

        // Never a circle here; the radius rounds the corners only when positive.
        loadImageWithListener(url, view, radius, false, listener);
    }

}
