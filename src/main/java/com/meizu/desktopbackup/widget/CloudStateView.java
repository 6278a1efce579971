/*
 * Shows cloud sync state in one compound view. While syncing, the running icon spins. On success,
 * a scale animation on the running icon triggers three things: a swap to the success cloud, a
 * cloud animation delayed by 166 ms, and a ListHookView polyline revealed one vertex at a time. On
 * failure, the same scale animation leads to a failure cloud and an arrow animation, or the view
 * jumps straight to the failure look. All state lives in the children's visibility and in the
 * Animation attached to the running icon, which resumeSyncAnimation checks before restarting the
 * spin.
 */
package com.meizu.desktopbackup.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.support.reflect.Reflect;
import com.meizu.desktopbackup.R;

public class CloudStateView extends FrameLayout {
    private Context context;
    private ImageView cloudRunningIcon;
    private ImageView cloudEndIcon;
    private ImageView runningIcon;
    private ImageView endIcon;
    private TextView stateMsgView;
    private ListHookView hookView;
    private boolean errorShown;

    public CloudStateView(Context context) {
        this(context, null);
    }

    public CloudStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initViews() {
        // Inflates into this FrameLayout itself, so the children looked up below are its
        // descendants and no separate addView is needed.
        View view = LayoutInflater.from(context).inflate(R.layout.cloud_state_view_layout, this);
        cloudRunningIcon = (ImageView) view.findViewById(R.id.cloud_running_icon_iv);
        cloudEndIcon = (ImageView) view.findViewById(R.id.cloud_end_icon_iv);
        runningIcon = (ImageView) view.findViewById(R.id.running_icon_iv);
        endIcon = (ImageView) view.findViewById(R.id.end_icon_iv);
        // The cast requires success_hook_view in the layout to be a ListHookView, because later
        // code calls its setPoints and setPointsNum.
        hookView = (ListHookView) view.findViewById(R.id.success_hook_view);
        stateMsgView = (TextView) view.findViewById(R.id.state_msg_tv);

        //night mode
        Reflect.ofInstance(hookView)
                .method("actInMzNightMode", int.class)
                .invoke(3);
    }

    /**
     * Restarts the spin only when no animation is attached to the running icon. A spin that is
     * already running is left alone. After showSyncingStatic or either end handler has cleared the
     * icon, this starts a fresh spin.
     */
    public void resumeSyncAnimation() {
        if (runningIcon.getAnimation() == null) {
            startSyncAnimation();
        }
    }

    /**
     * 设置正在同步
     */
    private void startSyncAnimation() {
        // Resets to the syncing look by hiding the result cloud, arrow and hook that an earlier
        // success or failure may have left visible.
        cloudEndIcon.setVisibility(GONE);
        endIcon.setVisibility(INVISIBLE);
        hookView.setVisibility(GONE);
        runningIcon.setVisibility(VISIBLE);
        cloudRunningIcon.setImageResource(R.drawable.ic_cloud_synchronous);
        runningIcon.setImageResource(R.drawable.ic_sync_synchronous);

        Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.sync_image_rotate_anim);
        // This cubic-bezier easing replaces whatever interpolator the XML animation declares; it
        // is set before startAnimation so the first frame already uses it.
        Interpolator rotateInterpolator = new PathInterpolator(0.33f, 0.072f, 0.2f, 0.737f);
        rotateAnim.setInterpolator(rotateInterpolator);
        runningIcon.startAnimation(rotateAnim);
    }

    /**
     * Gives the same layout as startSyncAnimation but leaves the icon still. Because the animation
     * is cleared, a later resumeSyncAnimation will start spinning again.
     */
    public void showSyncingStatic() {
        cloudEndIcon.setVisibility(GONE);
        endIcon.setVisibility(INVISIBLE);
        hookView.setVisibility(GONE);
        runningIcon.setVisibility(VISIBLE);
        cloudRunningIcon.setImageResource(R.drawable.ic_cloud_synchronous);
        runningIcon.setImageResource(R.drawable.ic_sync_synchronous);
        clearSyncAnimation();
    }

    /**
     * 播放同步完成动画
     */
    public void playSuccessAnimation() {
        startSuccessAnimation();
    }


    /**
     * Polyline vertices in dp, paired by index as (X_POINTS[i], Y_POINTS[i]). Both arrays must
     * have the same length: animateHookPoints counts up to Y_POINTS.length, and ListHookView reads
     * both coordinates with the same index.
     */
    private static final float[] X_POINTS = new float[]{3.6666665F, 8.333334F, 15.5F, 13.833333F, 22.333334F, 29.333334F, 36.333332F};
    private static final float[] Y_POINTS = new float[]{23.5F, 27.966667F, 33.933334F, 34.833336F, 27.0F, 20.0F, 13.0F};

    private void startSuccessAnimation() {
        //设置开始状态
        endIcon.setVisibility(INVISIBLE);
        //橡皮筋放大动画
        Animation typeAnim = AnimationUtils.loadAnimation(context, R.anim.sync_image_type_anim);
        Interpolator typeInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
        typeAnim.setInterpolator(typeInterpolator);
        // The listener is attached just after startAnimation, and onAnimationStart still fires
        // because a view animation begins on the next draw pass.
        runningIcon.startAnimation(typeAnim);
        typeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //设置转动后结果,播放对勾动画
                cloudEndIcon.setVisibility(VISIBLE);
                // The success cloud is swapped in when the scale starts; the failure path runs the
                // same sequence with the failure image.
                cloudEndIcon.setImageResource(R.drawable.ic_cloud_success);

                //云朵上拉动画
                Animation cloudAnim = AnimationUtils.loadAnimation(context, R.anim.sync_image_cloud_failure_anim);
                Interpolator interpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
                cloudAnim.setInterpolator(interpolator);
                // The cloud waits 166 ms before it moves. The failure arrow uses the same 166 ms
                // offset, so both results keep the same timing.
                cloudAnim.setStartOffset(166);
                cloudEndIcon.startAnimation(cloudAnim);
                //播放打钩动画
                // An earlier run left the static hook as background; the drawn hook replaces it.
                hookView.setBackground(null);
                hookView.setVisibility(VISIBLE);
                // Passes Y first, then X, to match setPoints(yPoints, xPoints). setPoints only
                // converts and stores the points; redraws come from the visibility change above
                // and from setPointsNum.
                hookView.setPoints(Y_POINTS, X_POINTS);

                // Started from inside onAnimationStart, so the point reveal runs alongside the
                // scale and cloud animations rather than after them.
                animateHookPoints();
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                //清除动画
                runningIcon.clearAnimation();
                runningIcon.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Passing true plays the animated failure transition from the current syncing look. Passing
     * false jumps straight to the failure look with no animation.
     */
    public void updateErrorState(boolean errorState) {
        setErrorAnimation(errorState);
    }

    /**
     * 设置云同步失败动画
     */
    private void setErrorAnimation(boolean isError) {
        if (isError) {
            //复用同步橡皮筋动画
            Animation typeAnim = AnimationUtils.loadAnimation(context, R.anim.sync_image_type_anim);
            Interpolator typeInterpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);
            typeAnim.setInterpolator(typeInterpolator);

            runningIcon.startAnimation(typeAnim);
            typeAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //设置转动后结果,播放箭头展开动画,切换为error态
                    cloudEndIcon.setVisibility(VISIBLE);
                    cloudEndIcon.setImageResource(R.drawable.ic_cloud_failure);
                    //云朵上拉动画
                    Animation cloudAnim = AnimationUtils.loadAnimation(context, R.anim.sync_image_cloud_failure_anim);
                    Interpolator interpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
                    cloudAnim.setInterpolator(interpolator);
                    cloudAnim.setStartOffset(166);
                    cloudEndIcon.startAnimation(cloudAnim);
                    //箭头展开动画
                    endIcon.setVisibility(VISIBLE);
                    Animation arrowAnim = AnimationUtils.loadAnimation(context, R.anim.sync_image_failure_anim);
                    arrowAnim.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
                    // The arrow starts 166 ms in and lasts 166 ms, overriding the duration in the
                    // XML resource, so it ends at 332 ms.
                    arrowAnim.setDuration(166);
                    arrowAnim.setStartOffset(166);
                    endIcon.startAnimation(arrowAnim);
                }


                @Override
                public void onAnimationEnd(Animation animation) {
                    //清除动画
                    runningIcon.clearAnimation();
                    runningIcon.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {//无动画,直接置为异常状态
            // Static failure: the running icon is hidden and stopped, then the failure cloud and
            // arrow are shown at once. The hook view's visibility is not changed here.
            runningIcon.setVisibility(GONE);
            runningIcon.clearAnimation();

            cloudEndIcon.setVisibility(VISIBLE);
            cloudEndIcon.setImageResource(R.drawable.ic_cloud_failure);
            endIcon.setVisibility(VISIBLE);
        }


    }

    /**
     * The null check skips clearing when nothing is attached; in both cases getAnimation() returns
     * null afterwards.
     */
    private void clearSyncAnimation() {
        if (runningIcon.getAnimation() != null) {
            runningIcon.clearAnimation();
        }
    }

    public void setStateMessage(String msg) {
        stateMsgView.setText(msg);
    }

    /**
     * Animates an int from 0 to Y_POINTS.length (7) over 333 ms with an accelerating curve. Each
     * value sets how many vertices ListHookView connects, so the line grows segment by segment.
     * For example, a value of 3 draws the segments 0-1 and 1-2.
     */
    private void animateHookPoints() {
        ValueAnimator pointsAnimator = ValueAnimator.ofInt(0,Y_POINTS.length);//7 points
        pointsAnimator.setInterpolator(new AccelerateInterpolator());
        pointsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                hookView.setPointsNum((Integer) animation.getAnimatedValue());
            }
        });

        pointsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Whether the reveal is cancelled or ends, a static drawable becomes the
                // background so the finished result stays visible. startSuccessAnimation clears
                // this background before the next run.
                hookView.setBackgroundResource(R.drawable.ic_sync_success);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hookView.setBackgroundResource(R.drawable.ic_sync_success);
            }
        });
        pointsAnimator.setDuration(333);
        pointsAnimator.start();
    }
}
