/*
 * Base for screens whose whole layout is one fragment. onCreate loads the container layout,
 * registers the activity with AppManagerUtil and adds the subclass's fragment only when the
 * container is empty, so a fragment restored by the FragmentManager is not added twice. setTitle
 * builds the header: a right-hand text or image that calls the setRightOnclick hook, and a left
 * button that calls setLeftOnclick and then finishes the activity. The lifecycle overrides only
 * log.
 */
package com.belvitra.haowuchinapurchase.ui.clients.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitra.dev.log.LogHandler;
import com.belvitra.dev.ui.BaseActivity;
import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.haowuchinapurchase.R;

/**
 *         所有布局是一个fragment的界面继承此类。
 */
public abstract class SingleFragmentActivity extends BaseActivity {
    /**
     * Points at this activity; the same reference is the one registered with AppManagerUtil.
     */
    public Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        mActivity = this;
        AppManagerUtil.getInstance().addActivity(mActivity);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            // createFragment runs only here, so it is skipped when the fragment is restored.
            fragment = createFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }
    /**
     * 设置标题
     * @param title Activity标题名字
     * @param obj "保存"或者图片
     */
    public void setTitle(String title, Object obj){
        // The NullPointerException catch covers a layout missing one of these views; steps after
        // the failing lookup are then skipped.
        try{
            if(obj instanceof String){
                final TextView tv_right_txt=(TextView)findViewById(R.id.txt_right_title);
                tv_right_txt.setVisibility(View.VISIBLE);
                tv_right_txt.setText((String)obj);
                tv_right_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRightOnclick();
                    }
                });
            }
            // An Integer is used as a drawable resource id. Any other type, or null, shows neither
            // right-hand view.
            if(obj instanceof Integer){
                ImageView img_rightImageView=(ImageView)findViewById(R.id.img_right);
                img_rightImageView.setVisibility(View.VISIBLE);
                img_rightImageView.setImageResource((Integer)obj);
                img_rightImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRightOnclick();
                    }
                });
            }

            final TextView tv_title=(TextView)findViewById(R.id.txt_title);
            tv_title.setText(title);
            findViewById(R.id.img_left).setVisibility(View.VISIBLE);
            findViewById(R.id.img_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hook runs before finishing, so subclasses can act while the activity is
                    // still alive.
                    setLeftOnclick();
                    AppManagerUtil.getInstance().finishActivity(SingleFragmentActivity.this);
                }
            });
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Called from whichever right-hand view setTitle made visible; the default does nothing.
     */
    public void setRightOnclick(){
    }

    public void setLeftOnclick(){

    }

    //在子类中重写该方法，返回要托管的Fragment
    protected abstract Fragment createFragment();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHandler.i("=======onPause=======");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHandler.i("=======onResume=======");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHandler.i("=======onStart=======");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogHandler.i("========onStop======");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogHandler.i("=======onRestart=======");
    }
}
