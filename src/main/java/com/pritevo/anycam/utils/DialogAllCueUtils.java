/*
 * Builds and shows a modal prompt dialog from the dialog_all_cue layout, or dialog_all_cue2 in one
 * case, with either a yes/no button pair or a single confirm button. Each constructor inflates the
 * layout, fills in the title, text and button labels, and wires the buttons so that a click passes
 * the Dialog to the caller's callback; nothing here dismisses it on click, so closing is left to
 * the callback or to dissDialog. Construction only prepares the dialog, and showDialog must be
 * called to display it and set its width. If the activity is already destroyed, nothing is built,
 * and the null checks in the later methods turn them into no-ops.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.R;

public class DialogAllCueUtils {

    /**
     * The three callback fields are written only from the click handlers, through the private
     * setters at the end, so they stay null until the matching button has been clicked once.
     */
    private onPositiveListener positiveListener;
    private onNegativeListener negativeListener;
    private onSureListener sureListener;
    private Dialog dialog;
    private TextView content_TV;
    /**
     * Kept so showDialog can read the display width from the activity's window manager.
     */
    private Activity activity;
    /**
     * Divisor for the dialog width. The screen width is divided by this value, so the default 1.3
     * gives about 77 percent of the screen and 2 would give half.
     */
    private double withValue=1.3;
    /**
     * Assigned only by the two constructors that take a Drawable and stays null otherwise.
     */
    private ImageView img;


    /**
     * Two-button prompt with text only: the title is hidden, and the yes/no labels keep whatever
     * the layout defines.
     */
    public DialogAllCueUtils(Activity activity, String content,onPositiveListener positiveListener ,onNegativeListener negativeListener){
        this.activity=activity;
        // On a destroyed activity no view or Dialog is created, so dialog and content_TV stay null
        // and the later public methods that check them do nothing.
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue, null);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            title_TV.setVisibility(View.GONE);
            content_TV = (TextView) view.findViewById(R.id.content);
            Button yes_BT = (Button) view.findViewById(R.id.yes);
            Button not_BT = (Button) view.findViewById(R.id.no);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setContentView(view);
            // Both flags are off, so the back key and outside touches do not close the dialog.
            // Callers can relax this afterwards with setCancelable or setCanceledOnTouchOutside.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            yes_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is the constructor argument captured by this anonymous class.
                    // It is stored into the field first and then called with the live Dialog,
                    // which it may dismiss.
                    setDialogPositiveListener(positiveListener);
                    positiveListener.showDialogPositive(dialog);
                }
            });

            not_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogNegativeListener(negativeListener);
                    negativeListener.showDialogNegative(dialog);
                }
            });
        }
    }


    /**
     * Same as the text-only two-button prompt, but button1 labels the yes button and button2
     * labels the no button.
     */
    public  DialogAllCueUtils(Activity activity, String content,onPositiveListener positiveListener ,onNegativeListener negativeListener,String button1,String button2){
        this.activity=activity;
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue, null);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            content_TV = (TextView) view.findViewById(R.id.content);
            Button yes_BT = (Button) view.findViewById(R.id.yes);
            yes_BT.setText(button1);
            Button not_BT = (Button) view.findViewById(R.id.no);
            not_BT.setText(button2);
            title_TV.setVisibility(View.GONE);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);

            yes_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogPositiveListener(positiveListener);
                    positiveListener.showDialogPositive(dialog);
                }
            });

            not_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogNegativeListener(negativeListener);
                    negativeListener.showDialogNegative(dialog);
                }
            });
        }
    }



    /**
     * Single-button variant: the sure_rl row is made visible and the yes/no row is hidden, so only
     * the confirm button responds.
     */
    public DialogAllCueUtils(Activity activity, String content,onSureListener sureListener){
        this.activity=activity;
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue, null);
            view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
            view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            title_TV.setVisibility(View.GONE);
            content_TV = (TextView) view.findViewById(R.id.content);
            Button sure_BT = (Button) view.findViewById(R.id.sure_bt);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            sure_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogSureListener(sureListener);
                    sureListener.showDialogSure(dialog);
                }
            });
        }

    }


    /**
     * Single-button variant with an image above the text. The image view is shown even when
     * drawable is null, in which case it keeps whatever the layout gives it.
     */
    public DialogAllCueUtils(Activity activity, String content,onSureListener sureListener,Drawable drawable){
        this.activity=activity;
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue, null);
            view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
            view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            title_TV.setVisibility(View.GONE);
            img= (ImageView) view.findViewById(R.id.img_content);
            img.setVisibility(View.VISIBLE);
            if(drawable!=null) {
                img.setImageDrawable(drawable);
            }
            content_TV = (TextView) view.findViewById(R.id.content);
            Button sure_BT = (Button) view.findViewById(R.id.sure_bt);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            sure_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogSureListener(sureListener);
                    sureListener.showDialogSure(dialog);
                }
            });
        }

    }


    /**
     * Two-button prompt with a title. The title's visibility is left as the layout defines it
     * rather than being set here.
     */
    public DialogAllCueUtils(Activity activity,String title, String content,onPositiveListener positiveListener ,onNegativeListener negativeListener){
        this.activity=activity;
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue, null);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            content_TV = (TextView) view.findViewById(R.id.content);
            Button yes_BT = (Button) view.findViewById(R.id.yes);
            Button not_BT = (Button) view.findViewById(R.id.no);
            title_TV.setText(title);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            yes_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogPositiveListener(positiveListener);
                    positiveListener.showDialogPositive(dialog);
                }
            });

            not_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogNegativeListener(negativeListener);
                    negativeListener.showDialogNegative(dialog);
                }
            });
        }
    }

    /**
     * Two-button prompt with a title and custom labels. Unlike the other titled variants, this one
     * forces the title visible explicitly.
     */
    public  DialogAllCueUtils(Activity activity,String title, String content,onPositiveListener positiveListener ,onNegativeListener negativeListener,String button1,String button2){
        this.activity=activity;
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue, null);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            title_TV.setText(title);
            content_TV = (TextView) view.findViewById(R.id.content);
            Button yes_BT = (Button) view.findViewById(R.id.yes);
            yes_BT.setText(button1);
            Button not_BT = (Button) view.findViewById(R.id.no);
            not_BT.setText(button2);
            title_TV.setVisibility(View.VISIBLE);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            yes_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogPositiveListener(positiveListener);
                    positiveListener.showDialogPositive(dialog);
                }
            });

            not_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogNegativeListener(negativeListener);
                    negativeListener.showDialogNegative(dialog);
                }
            });
        }
    }

    /**
     * Single-button prompt with a title and the layout's default confirm label.
     */
    public DialogAllCueUtils(Activity activity,String title, String content,onSureListener sureListener){
        this.activity=activity;
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue, null);
            view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
            view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            title_TV.setText(title);
            content_TV = (TextView) view.findViewById(R.id.content);
            Button sure_BT = (Button) view.findViewById(R.id.sure_bt);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            sure_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogSureListener(sureListener);
                    sureListener.showDialogSure(dialog);
                }
            });
        }

    }


    /**
     * Takes content before title, the reverse of the other titled constructors. Both are Strings,
     * so swapped arguments still compile. This is also the only constructor that inflates
     * dialog_all_cue2, and it expects that layout to have the same view ids.
     */
    public DialogAllCueUtils(Activity activity, String content,String title,onSureListener sureListener,Drawable drawable){
        this.activity=activity;
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue2, null);
            view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
            view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            title_TV.setText(title);
            img= (ImageView) view.findViewById(R.id.img_content);
            img.setVisibility(View.VISIBLE);
            if(drawable!=null) {
                img.setImageDrawable(drawable);
            }
            content_TV = (TextView) view.findViewById(R.id.content);
            Button sure_BT = (Button) view.findViewById(R.id.sure_bt);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            sure_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogSureListener(sureListener);
                    sureListener.showDialogSure(dialog);
                }
            });
        }

    }


    /**
     * The sure argument becomes the confirm button's label. Placing a String before the listener
     * is what separates this signature from the four-argument titled one.
     */
    public DialogAllCueUtils(Activity activity,String title, String content,String sure,onSureListener sureListener){
        this.activity=activity;
        if(!activity.isDestroyed()) {
            View view = View.inflate(activity, R.layout.dialog_all_cue, null);
            view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
            view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
            TextView title_TV = (TextView) view.findViewById(R.id.title);
            title_TV.setText(title);
            content_TV = (TextView) view.findViewById(R.id.content);
            Button sure_BT = (Button) view.findViewById(R.id.sure_bt);
            sure_BT.setText(sure);
            content_TV.setText(content);
            dialog = new Dialog(activity, R.style.custom2dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            sure_BT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialogSureListener(sureListener);
                    sureListener.showDialogSure(dialog);
                }
            });
        }

    }

    /**
     * Reports false when no dialog was built, as well as when it exists but is hidden.
     */
    public  boolean isShowing(){
        if(dialog == null){
            return false;
        }else{
            return dialog.isShowing();
        }
    }


    /**
     * Only stores the divisor. It takes effect at the next showDialog call, so it has to be called
     * before showing for the width to apply.
     */
    public void setDialogWidth(double value){
        withValue=value;
    }

    public void showDialog(){
        // no dialog is built when the activity was already destroyed
        if(dialog == null){
            return;
        }
        // show() runs first, and only then are the window attributes read and rewritten with the
        // new width, so the sizing is applied to the window of the dialog just shown.
        dialog.show();;
        DisplayMetrics dmm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dmm);
        // The width is the screen width divided by the divisor and then truncated. For example,
        // 1080 px / 1.3 = 830.77, which gives 830 px.
        int w = (int) (dmm.widthPixels / withValue);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Zero offsets keep the window at the position its gravity places it, with no shift.
        params.x = 0;
        params.y = 0;
        //宽度按照设备的宽度
        params.width = w;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * dismiss hides the dialog but keeps the same Dialog instance, so showDialog can show it again
     * with its existing contents and callbacks.
     */
    public void dissDialog(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }


    /**
     * Overrides the false set in the constructor. It does nothing when no dialog was built.
     */
    public void setCanceledOnTouchOutside(boolean cancel){
        if(dialog!=null){
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * When true, the back key can close the dialog without any callback running. It does nothing
     * when no dialog was built.
     */
    public void setCancelable(boolean cancel){
        if(dialog!=null){
            dialog.setCancelable(cancel);
        }
    }

    /**
     * Centres the body text both horizontally and vertically inside its view. The title and
     * buttons are not affected.
     */
    public void setContentTextCenter(){
        if(content_TV!=null){
            content_TV.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        }
    }


     /**
      * Each callback receives the Dialog itself, so the implementer decides whether to dismiss it
      * or leave it open after the click.
      */
     public  interface  onPositiveListener{
          void showDialogPositive(Dialog dialog);
     }

     public interface onNegativeListener{
          void showDialogNegative(Dialog dialog);
     }

     public interface onSureListener{
          void showDialogSure(Dialog dialog);
     }


    /**
     * Called only from the click handlers. Each of these setters simply records the callback that
     * was just invoked.
     */
    private void setDialogPositiveListener(onPositiveListener positiveListener){
        this.positiveListener=positiveListener;
    }

    private void setDialogNegativeListener(onNegativeListener negativeListener){
        this.negativeListener=negativeListener;
    }

    private void setDialogSureListener(onSureListener sureListener) {
        this.sureListener = sureListener;
    }
}
