/*
 * Runs a step-by-step touch tutorial as a fixed series of screens, each built by switching the
 * same tip, guide and sample views between visible and invisible, and it moves on only when the
 * user taps the one control the current step expects. The screenFlag field holds the step: every
 * click listener checks it first and calls invalidTouch otherwise. The last two steps are finished
 * by a stroke on one of two ReshapeDragView canvases, caught in onTouchEvent and routed by
 * compare, and the activity then closes itself two seconds later. When the launching intent marks
 * it as started from SmartClipAppService, a static callback is told the tutorial ended and a flag
 * stops onPause from stopping that service. onResume freezes screen rotation while auto-rotate is
 * on, and onPause thaws it again.
 */
package com.sec.android.app.SmartClipService.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.IWindowManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.sec.android.app.SmartClipService.R;
import com.sec.android.app.SmartClipService.SmartClipAppService;

public class ReshapeTutorialActivity extends Activity
{

    private static final String TAG = "ReshapeTutorialActivity";
    private View help_tip_msg0;
    private View help_tip_msg1;
    private View help_tip_msg2;
    private View help_tip_msg3;
    private View second_btnbar;
    private View Second_help_tip_msg1;
    private View Second_help_tip_msg2;
    private View Second_help_tip_msg3;
    private View finish;
    private View guide1;
    private View guide2;
    private View guide3;
    private View guide4;
    private View guide5;
    private View guide6;
    private View helpfreeclip;
    private View helpcircleclip;
    private View helprectangleclip;
    private View helpaddclip;
    private View helpaddclipAfter;
    private View helpremoveclip;
    private View helpremoveclipAfter;
    private View modify;
    private View modify2;
    private ImageView popupcancel;
    private ImageView btn1;
    private ImageView btn2;
    private ImageView btn3;
    private ImageView btn4;
    private ImageView second_btn0;
    private ImageView second_btn1;
    private ReshapeDragView vw;
    private ReshapeDragView vw2;
    MotionEvent event = null;
    /**
     * Chooses which drawing stage a good stroke completes: 0 means the first canvas (vw, step 5),
     * 1 means the second (vw2, step 6). second_btn0 sets it to 0 and second_btn1 sets it to 1;
     * onTouchEvent reads it.
     */
    int compare = 0;
    // Current tutorial step; each button only advances from its own step
    int screenFlag = 0;
    private View drawguide1;
    private View drawguide2;
    private ViewGroup parentview;
    /**
     * True only while this activity has frozen rotation in onResume and still owes a thaw; onPause
     * clears it after thawing, so one freeze gets exactly one thaw.
     */
    private boolean mAutoRotation = false;
    /**
     * One Animation instance, loaded once in onCreate and reused by every step. Each step clears
     * the animation on the views it hides before starting this animation on the newly shown
     * bubble.
     */
    private Animation mBubbleAnimation;
    private ImageView cancel;

    /**
     * Used as the key of a boolean intent extra read in onCreate, not as a filter; a missing extra
     * counts as false.
     */
    public final static String INTENT_FILTER = "fromSmartClipAppService";
    /**
     * Static, so every instance of this activity shares it and it outlives any single instance; it
     * stays null until setCallback is called, and every use checks for null first.
     */
    private static SmartClipAppService.Callback mCallback = null;
    /**
     * Set once in onCreate from the launching intent; gates every call to the callback.
     */
    private boolean mFromSmartClipAppService = false;
    /**
     * Once true, onPause does not stop SmartClipAppService. It is set only on the paths that have
     * just called finishTutorial on the callback.
     */
    private boolean mDoNotStopServiceOnPause = false;

    /**
     * Stores the callback in the shared static field; passing null turns off the notifications
     * without any other effect.
     */
    public static void setCallback(SmartClipAppService.Callback callback)
    {
        mCallback = callback;
    }

    @Override
    public void onBackPressed()
    {
        // The superclass call finishes the activity, but the pause comes later, so the flag set
        // below is already true when onPause checks it.
        super.onBackPressed();
        // Only a launch marked by the intent extra, with a registered callback, notifies the
        // callback. Any other back press leaves the flag false, so onPause stops the service.
        if (mFromSmartClipAppService && null != mCallback)
        {
            mCallback.finishTutorial();
            mDoNotStopServiceOnPause = true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_clip_reshape_try_it);

        // Read before any listener is set up, because the back, finish and pause paths all depend
        // on it.
        mFromSmartClipAppService = getIntent().getBooleanExtra(INTENT_FILTER, false);
        modify = findViewById(R.id.modify);
        modify2 = findViewById(R.id.modify2);
        parentview = (ViewGroup) findViewById(R.id.canvas);

        vw = (ReshapeDragView) findViewById(R.id.canvas1);
        vw2 = (ReshapeDragView) findViewById(R.id.canvas2);

        // Each drag canvas gets its own modify view: vw pairs with modify for the first drawing
        // step, and vw2 pairs with modify2 for the second.
        vw.setView(modify);
        vw2.setView(modify2);
        help_tip_msg0 = findViewById(R.id.help_tip_msg0);
        help_tip_msg1 = findViewById(R.id.help_tip_msg1);
        help_tip_msg2 = findViewById(R.id.help_tip_msg2);
        help_tip_msg3 = findViewById(R.id.help_tip_msg3);
        second_btnbar = findViewById(R.id.second_btnbar);
        Second_help_tip_msg1 = findViewById(R.id.Second_help_tip_msg1);
        Second_help_tip_msg2 = findViewById(R.id.Second_help_tip_msg2);
        Second_help_tip_msg3 = findViewById(R.id.Second_help_tip_msg3);
        finish = findViewById(R.id.finish);
        guide1 = findViewById(R.id.guide1);
        guide2 = findViewById(R.id.guide2);
        guide3 = findViewById(R.id.guide3);
        guide4 = findViewById(R.id.guide4);
        guide5 = findViewById(R.id.guide5);
        guide6 = findViewById(R.id.guide6);
        helpfreeclip = findViewById(R.id.helpfreeclip);
        helpcircleclip = findViewById(R.id.helpcircleclip);
        helprectangleclip = findViewById(R.id.helprectangleclip);
        helpaddclip = findViewById(R.id.helpaddclip);
        helpaddclipAfter = findViewById(R.id.helpaddclipAfter);
        helpremoveclip = findViewById(R.id.helpremoveclip);
        helpremoveclipAfter = findViewById(R.id.helpremoveclipAfter);
        drawguide1 = findViewById(R.id.drawguide1);
        drawguide2 = findViewById(R.id.drawguide2);

        // Builds step 0: only help_tip_msg0 and helpfreeclip are visible, and both canvases and
        // all later tips are hidden. This matches screenFlag starting at 0.
        help_tip_msg0.setVisibility(View.VISIBLE);
        // Loaded once and shared by every step instead of loading a new animation per bubble.
        mBubbleAnimation = AnimationUtils.loadAnimation(ReshapeTutorialActivity.this,
                R.anim.bubble_animation_1);

        help_tip_msg0.startAnimation(mBubbleAnimation);
        help_tip_msg1.setVisibility(View.INVISIBLE);
        help_tip_msg2.setVisibility(View.INVISIBLE);
        help_tip_msg3.setVisibility(View.INVISIBLE);
        second_btnbar.setVisibility(View.INVISIBLE);
        Second_help_tip_msg1.setVisibility(View.INVISIBLE);
        Second_help_tip_msg2.setVisibility(View.INVISIBLE);
        Second_help_tip_msg3.setVisibility(View.INVISIBLE);
        finish.setVisibility(View.INVISIBLE);
        guide1.setVisibility(View.INVISIBLE);
        guide2.setVisibility(View.INVISIBLE);
        guide3.setVisibility(View.INVISIBLE);
        guide4.setVisibility(View.INVISIBLE);
        guide5.setVisibility(View.INVISIBLE);
        guide6.setVisibility(View.INVISIBLE);
        helpfreeclip.setVisibility(View.VISIBLE);
        helpcircleclip.setVisibility(View.INVISIBLE);
        helprectangleclip.setVisibility(View.INVISIBLE);
        helpaddclip.setVisibility(View.INVISIBLE);
        helpaddclipAfter.setVisibility(View.INVISIBLE);
        helpremoveclip.setVisibility(View.INVISIBLE);
        helpremoveclipAfter.setVisibility(View.INVISIBLE);
        modify.setVisibility(View.INVISIBLE);
        modify2.setVisibility(View.INVISIBLE);
        drawguide1.setVisibility(View.INVISIBLE);
        drawguide2.setVisibility(View.INVISIBLE);
        vw.setVisibility(View.INVISIBLE);
        vw2.setVisibility(View.INVISIBLE);

        popupcancel = (ImageView) findViewById(R.id.popupcancel);
        popupcancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0)
            {

                // Step 0 to 1: hides the first tip, shows help_tip_msg1 with guide1, and keeps
                // helpfreeclip shown. Tapping it on any other step only shows the invalid-touch
                // toast.
                if (screenFlag == 0)
                {
                    help_tip_msg0.setVisibility(View.INVISIBLE);
                    help_tip_msg1.setVisibility(View.VISIBLE);

                    help_tip_msg0.clearAnimation();
                    help_tip_msg1.startAnimation(mBubbleAnimation);

                    help_tip_msg2.setVisibility(View.INVISIBLE);
                    help_tip_msg3.setVisibility(View.INVISIBLE);
                    second_btnbar.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg1.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg2.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg3.setVisibility(View.INVISIBLE);
                    finish.setVisibility(View.INVISIBLE);
                    guide1.setVisibility(View.VISIBLE);
                    guide2.setVisibility(View.INVISIBLE);
                    guide3.setVisibility(View.INVISIBLE);
                    guide4.setVisibility(View.INVISIBLE);
                    guide5.setVisibility(View.INVISIBLE);
                    guide6.setVisibility(View.INVISIBLE);
                    helpfreeclip.setVisibility(View.VISIBLE);
                    helpcircleclip.setVisibility(View.INVISIBLE);
                    helprectangleclip.setVisibility(View.INVISIBLE);
                    modify.setVisibility(View.INVISIBLE);
                    modify2.setVisibility(View.INVISIBLE);
                    vw.setVisibility(View.INVISIBLE);
                    vw2.setVisibility(View.INVISIBLE);
                    helpaddclip.setVisibility(View.INVISIBLE);
                    helpaddclipAfter.setVisibility(View.INVISIBLE);
                    helpremoveclip.setVisibility(View.INVISIBLE);
                    helpremoveclipAfter.setVisibility(View.INVISIBLE);
                    drawguide1.setVisibility(View.INVISIBLE);
                    drawguide2.setVisibility(View.INVISIBLE);
                    screenFlag = 1;
                }
                else
                {
                    invalidTouch();
                }
            }

        });

        btn1 = (ImageView) findViewById(R.id.btn1);
        btn1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // btn1 never advances the tutorial on any step; every tap on it is treated as
                // wrong.
                invalidTouch();
            }

        });


        btn2 = (ImageView) findViewById(R.id.btn2);
        btn2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // Step 1 to 2: swaps helpfreeclip for helpcircleclip, moves the pointer from
                // guide1 to guide2, and moves the bubble to help_tip_msg2.
                if (screenFlag == 1)
                {
                    // Stops any bubble animation still running on views this step hides, so only
                    // help_tip_msg2 animates afterward.
                    help_tip_msg0.clearAnimation();
                    help_tip_msg1.clearAnimation();
                    help_tip_msg3.clearAnimation();
                    Second_help_tip_msg1.clearAnimation();
                    Second_help_tip_msg2.clearAnimation();
                    drawguide1.clearAnimation();
                    drawguide2.clearAnimation();

                    help_tip_msg0.setVisibility(View.INVISIBLE);
                    help_tip_msg1.setVisibility(View.INVISIBLE);
                    help_tip_msg2.setVisibility(View.VISIBLE);

                    help_tip_msg2.startAnimation(mBubbleAnimation);

                    help_tip_msg3.setVisibility(View.INVISIBLE);
                    second_btnbar.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg1.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg2.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg3.setVisibility(View.INVISIBLE);
                    finish.setVisibility(View.INVISIBLE);
                    guide1.setVisibility(View.INVISIBLE);
                    guide2.setVisibility(View.VISIBLE);
                    guide3.setVisibility(View.INVISIBLE);
                    guide4.setVisibility(View.INVISIBLE);
                    guide5.setVisibility(View.INVISIBLE);
                    guide6.setVisibility(View.INVISIBLE);
                    helpfreeclip.setVisibility(View.INVISIBLE);
                    helpcircleclip.setVisibility(View.VISIBLE);
                    helprectangleclip.setVisibility(View.INVISIBLE);
                    modify.setVisibility(View.INVISIBLE);
                    modify2.setVisibility(View.INVISIBLE);
                    vw.setVisibility(View.INVISIBLE);
                    vw2.setVisibility(View.INVISIBLE);
                    helpaddclip.setVisibility(View.INVISIBLE);
                    helpaddclipAfter.setVisibility(View.INVISIBLE);
                    helpremoveclip.setVisibility(View.INVISIBLE);
                    helpremoveclipAfter.setVisibility(View.INVISIBLE);
                    drawguide1.setVisibility(View.INVISIBLE);
                    drawguide2.setVisibility(View.INVISIBLE);
                    screenFlag = 2;
                }
                else
                {
                    invalidTouch();
                }
            }

        });


        btn3 = (ImageView) findViewById(R.id.btn3);
        btn3.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0)
            {

                // Step 2 to 3: shows helprectangleclip, guide3 and help_tip_msg3. Here the
                // animation starts before the view becomes visible, the reverse of the order the
                // earlier steps use.
                if (screenFlag == 2)
                {
                    help_tip_msg2.clearAnimation();
                    help_tip_msg0.clearAnimation();
                    help_tip_msg1.clearAnimation();
                    Second_help_tip_msg1.clearAnimation();
                    Second_help_tip_msg2.clearAnimation();
                    drawguide1.clearAnimation();
                    drawguide2.clearAnimation();
                    help_tip_msg0.setVisibility(View.INVISIBLE);
                    help_tip_msg1.setVisibility(View.INVISIBLE);
                    help_tip_msg2.setVisibility(View.INVISIBLE);
                    help_tip_msg3.startAnimation(mBubbleAnimation);
                    help_tip_msg3.setVisibility(View.VISIBLE);
                    second_btnbar.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg1.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg2.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg3.setVisibility(View.INVISIBLE);
                    finish.setVisibility(View.INVISIBLE);
                    guide1.setVisibility(View.INVISIBLE);
                    guide2.setVisibility(View.INVISIBLE);
                    guide3.setVisibility(View.VISIBLE);
                    guide4.setVisibility(View.INVISIBLE);
                    guide5.setVisibility(View.INVISIBLE);
                    guide6.setVisibility(View.INVISIBLE);
                    helpfreeclip.setVisibility(View.INVISIBLE);
                    helpcircleclip.setVisibility(View.INVISIBLE);
                    helprectangleclip.setVisibility(View.VISIBLE);
                    modify.setVisibility(View.INVISIBLE);
                    modify2.setVisibility(View.INVISIBLE);
                    vw.setVisibility(View.INVISIBLE);
                    vw2.setVisibility(View.INVISIBLE);
                    helpaddclip.setVisibility(View.INVISIBLE);
                    helpaddclipAfter.setVisibility(View.INVISIBLE);
                    helpremoveclip.setVisibility(View.INVISIBLE);
                    helpremoveclipAfter.setVisibility(View.INVISIBLE);
                    drawguide1.setVisibility(View.INVISIBLE);
                    drawguide2.setVisibility(View.INVISIBLE);
                    screenFlag = 3;
                }
                else
                {
                    invalidTouch();
                }
            }

        });


        btn4 = (ImageView) findViewById(R.id.btn4);
        btn4.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {

                // Step 3 to 4: hides the first row of tips and shows second_btnbar with
                // Second_help_tip_msg1 and guide4. From here on only the second bar's buttons and
                // strokes move the tutorial forward.
                if (screenFlag == 3)
                {
                    help_tip_msg3.clearAnimation();
                    help_tip_msg1.clearAnimation();
                    help_tip_msg2.clearAnimation();
                    help_tip_msg0.clearAnimation();
                    Second_help_tip_msg2.clearAnimation();
                    drawguide1.clearAnimation();
                    drawguide2.clearAnimation();
                    help_tip_msg0.setVisibility(View.INVISIBLE);
                    help_tip_msg1.setVisibility(View.INVISIBLE);
                    help_tip_msg2.setVisibility(View.INVISIBLE);
                    help_tip_msg3.setVisibility(View.INVISIBLE);
                    second_btnbar.setVisibility(View.VISIBLE);
                    Second_help_tip_msg1.startAnimation(mBubbleAnimation);
                    Second_help_tip_msg1.setVisibility(View.VISIBLE);
                    Second_help_tip_msg2.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg3.setVisibility(View.INVISIBLE);
                    finish.setVisibility(View.INVISIBLE);
                    guide1.setVisibility(View.INVISIBLE);
                    guide2.setVisibility(View.INVISIBLE);
                    guide3.setVisibility(View.INVISIBLE);
                    guide4.setVisibility(View.VISIBLE);
                    guide5.setVisibility(View.INVISIBLE);
                    guide6.setVisibility(View.INVISIBLE);
                    helpfreeclip.setVisibility(View.INVISIBLE);
                    helpcircleclip.setVisibility(View.INVISIBLE);
                    helprectangleclip.setVisibility(View.INVISIBLE);
                    modify.setVisibility(View.INVISIBLE);
                    modify2.setVisibility(View.INVISIBLE);
                    vw.setVisibility(View.INVISIBLE);
                    vw2.setVisibility(View.INVISIBLE);
                    helpaddclip.setVisibility(View.INVISIBLE);
                    helpaddclipAfter.setVisibility(View.INVISIBLE);
                    helpremoveclip.setVisibility(View.INVISIBLE);
                    helpremoveclipAfter.setVisibility(View.INVISIBLE);
                    drawguide1.setVisibility(View.INVISIBLE);
                    drawguide2.setVisibility(View.INVISIBLE);
                    screenFlag = 4;
                }
                else
                {
                    invalidTouch();
                }
            }

        });

        second_btn0 = (ImageView) findViewById(R.id.second_btn0);
        second_btn0.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {

                // Step 4 to 5: shows the first drag canvas vw with its modify view, helpaddclip
                // and the animated drawguide1. It resets compare to 0 so the next good stroke is
                // taken as the first drawing task. No button accepts step 5; only onTouchEvent can
                // move on from it.
                if (screenFlag == 4)
                {
                    help_tip_msg3.clearAnimation();
                    help_tip_msg1.clearAnimation();
                    help_tip_msg2.clearAnimation();
                    help_tip_msg0.clearAnimation();
                    Second_help_tip_msg1.clearAnimation();
                    Second_help_tip_msg2.clearAnimation();
                    drawguide2.clearAnimation();
                    help_tip_msg0.setVisibility(View.INVISIBLE);
                    help_tip_msg1.setVisibility(View.INVISIBLE);
                    help_tip_msg2.setVisibility(View.INVISIBLE);
                    help_tip_msg3.setVisibility(View.INVISIBLE);
                    second_btnbar.setVisibility(View.VISIBLE);
                    Second_help_tip_msg1.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg2.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg3.setVisibility(View.INVISIBLE);
                    finish.setVisibility(View.INVISIBLE);
                    guide1.setVisibility(View.INVISIBLE);
                    guide2.setVisibility(View.INVISIBLE);
                    guide3.setVisibility(View.INVISIBLE);
                    guide4.setVisibility(View.INVISIBLE);
                    guide5.setVisibility(View.INVISIBLE);
                    guide6.setVisibility(View.INVISIBLE);
                    helpfreeclip.setVisibility(View.INVISIBLE);
                    helpcircleclip.setVisibility(View.INVISIBLE);
                    helprectangleclip.setVisibility(View.INVISIBLE);
                    vw.setVisibility(View.VISIBLE);
                    vw2.setVisibility(View.INVISIBLE);
                    helpaddclip.setVisibility(View.VISIBLE);
                    helpaddclipAfter.setVisibility(View.INVISIBLE);
                    helpremoveclip.setVisibility(View.INVISIBLE);
                    helpremoveclipAfter.setVisibility(View.INVISIBLE);
                    modify.setVisibility(View.VISIBLE);
                    modify2.setVisibility(View.INVISIBLE);
                    drawguide1.setVisibility(View.VISIBLE);
                    drawguide1.startAnimation(mBubbleAnimation);
                    drawguide2.setVisibility(View.INVISIBLE);
                    // Must be 0 before the stroke check in onTouchEvent runs, or a good stroke
                    // would take the final branch and close the tutorial.
                    compare = 0;
                    screenFlag = 5;
                }
                else
                {
                    invalidTouch();
                }
            }

        });


        second_btn1 = (ImageView) findViewById(R.id.second_btn1);
        second_btn1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {

                // Accepted only on step 6, which onTouchEvent sets after the first drawing
                // succeeds. This switches to the second canvas vw2 with modify2, helpremoveclip
                // and the animated drawguide2. screenFlag stays 6, so a second tap here repeats
                // the same setup.
                if (screenFlag == 6)
                {
                    help_tip_msg3.clearAnimation();
                    help_tip_msg1.clearAnimation();
                    help_tip_msg2.clearAnimation();
                    help_tip_msg0.clearAnimation();
                    Second_help_tip_msg1.clearAnimation();
                    Second_help_tip_msg2.clearAnimation();
                    drawguide1.clearAnimation();
                    help_tip_msg0.setVisibility(View.INVISIBLE);
                    help_tip_msg1.setVisibility(View.INVISIBLE);
                    help_tip_msg2.setVisibility(View.INVISIBLE);
                    help_tip_msg3.setVisibility(View.INVISIBLE);
                    second_btnbar.setVisibility(View.VISIBLE);
                    Second_help_tip_msg1.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg2.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg3.setVisibility(View.INVISIBLE);
                    finish.setVisibility(View.INVISIBLE);
                    guide1.setVisibility(View.INVISIBLE);
                    guide2.setVisibility(View.INVISIBLE);
                    guide3.setVisibility(View.INVISIBLE);
                    guide4.setVisibility(View.INVISIBLE);
                    guide5.setVisibility(View.INVISIBLE);
                    guide6.setVisibility(View.INVISIBLE);
                    helpfreeclip.setVisibility(View.INVISIBLE);
                    helpcircleclip.setVisibility(View.INVISIBLE);
                    helprectangleclip.setVisibility(View.INVISIBLE);
                    vw.setVisibility(View.INVISIBLE);
                    vw2.setVisibility(View.VISIBLE);
                    helpaddclip.setVisibility(View.INVISIBLE);
                    helpaddclipAfter.setVisibility(View.INVISIBLE);
                    helpremoveclip.setVisibility(View.VISIBLE);
                    helpremoveclipAfter.setVisibility(View.INVISIBLE);
                    modify.setVisibility(View.INVISIBLE);
                    modify2.setVisibility(View.VISIBLE);
                    drawguide1.setVisibility(View.INVISIBLE);
                    drawguide2.setVisibility(View.VISIBLE);
                    drawguide2.startAnimation(mBubbleAnimation);
                    // Sends the next good stroke in onTouchEvent to the final branch, which ends
                    // the tutorial.
                    compare = 1;
                }
                else
                {
                    invalidTouch();
                }
            }

        });

    }

    /**
     * Receives only touches that no child view handled. Every press that reaches it shows the
     * invalid-touch toast, and each release is checked for a finished stroke. Returning false
     * reports the event as not consumed.
     */
    public boolean onTouchEvent(MotionEvent event)
    {

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            invalidTouch();
        }

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // Either canvas can complete the stage, because compare, not the canvas that reported
            // the stroke, decides which branch runs. Canvases hidden in the current step are still
            // asked.
            if (vw.checkline() || vw2.checkline())
            {
                // First drawing done (step 5 to 6): hides the canvases and shows helpaddclipAfter,
                // guide5 and the animated Second_help_tip_msg2 so the user can press second_btn1.
                // compare is not changed here, so the check below cannot also run for the same
                // release.
                if (compare == 0)
                {
                    help_tip_msg0.setVisibility(View.INVISIBLE);
                    help_tip_msg1.setVisibility(View.INVISIBLE);
                    help_tip_msg2.setVisibility(View.INVISIBLE);
                    help_tip_msg3.setVisibility(View.INVISIBLE);
                    second_btnbar.setVisibility(View.VISIBLE);
                    Second_help_tip_msg1.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg2.startAnimation(mBubbleAnimation);
                    Second_help_tip_msg2.setVisibility(View.VISIBLE);
                    Second_help_tip_msg3.setVisibility(View.INVISIBLE);
                    finish.setVisibility(View.INVISIBLE);
                    guide1.setVisibility(View.INVISIBLE);
                    guide2.setVisibility(View.INVISIBLE);
                    guide3.setVisibility(View.INVISIBLE);
                    guide4.setVisibility(View.INVISIBLE);
                    guide5.setVisibility(View.VISIBLE);
                    guide6.setVisibility(View.INVISIBLE);
                    helpfreeclip.setVisibility(View.INVISIBLE);
                    helpcircleclip.setVisibility(View.INVISIBLE);
                    helprectangleclip.setVisibility(View.INVISIBLE);
                    modify.setVisibility(View.INVISIBLE);
                    modify2.setVisibility(View.INVISIBLE);
                    vw.setVisibility(View.INVISIBLE);
                    vw2.setVisibility(View.INVISIBLE);
                    helpaddclip.setVisibility(View.INVISIBLE);
                    helpaddclipAfter.setVisibility(View.VISIBLE);
                    helpremoveclip.setVisibility(View.INVISIBLE);
                    helpremoveclipAfter.setVisibility(View.INVISIBLE);
                    drawguide1.setVisibility(View.INVISIBLE);
                    drawguide2.setVisibility(View.INVISIBLE);
                    // Empties vw.array by removing all of its own elements, so the first canvas
                    // starts with no stored content if it is shown again.
                    vw.array.removeAll(vw.array);
                    screenFlag = 6;
                }
                // Second drawing done: shows helpremoveclipAfter and the animated finish bubble,
                // empties vw2.array, and sets compare back to 0 before scheduling the close.
                if (compare == 1)
                {
                    help_tip_msg0.setVisibility(View.INVISIBLE);
                    help_tip_msg1.setVisibility(View.INVISIBLE);
                    help_tip_msg2.setVisibility(View.INVISIBLE);
                    help_tip_msg3.setVisibility(View.INVISIBLE);
                    second_btnbar.setVisibility(View.VISIBLE);
                    Second_help_tip_msg1.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg2.setVisibility(View.INVISIBLE);
                    Second_help_tip_msg3.setVisibility(View.INVISIBLE);
                    finish.startAnimation(mBubbleAnimation);
                    finish.setVisibility(View.VISIBLE);
                    guide1.setVisibility(View.INVISIBLE);
                    guide2.setVisibility(View.INVISIBLE);
                    guide3.setVisibility(View.INVISIBLE);
                    guide4.setVisibility(View.INVISIBLE);
                    guide5.setVisibility(View.INVISIBLE);
                    guide6.setVisibility(View.INVISIBLE);
                    helpfreeclip.setVisibility(View.INVISIBLE);
                    helpcircleclip.setVisibility(View.INVISIBLE);
                    helprectangleclip.setVisibility(View.INVISIBLE);
                    modify.setVisibility(View.INVISIBLE);
                    modify2.setVisibility(View.INVISIBLE);
                    vw.setVisibility(View.INVISIBLE);
                    vw2.setVisibility(View.INVISIBLE);
                    helpaddclip.setVisibility(View.INVISIBLE);
                    helpaddclipAfter.setVisibility(View.INVISIBLE);
                    helpremoveclip.setVisibility(View.INVISIBLE);
                    helpremoveclipAfter.setVisibility(View.VISIBLE);
                    drawguide1.setVisibility(View.INVISIBLE);
                    drawguide2.setVisibility(View.INVISIBLE);
                    // Same emptying as for vw, applied to the second canvas's array.
                    vw2.array.removeAll(vw2.array);
                    compare = 0;

                    // Close the tutorial after a short delay, notifying the service if it started us
                new Handler().postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    // Runs on the main thread two seconds later, because the Handler was made on
                    // the UI thread that delivered the touch. The callback is told, and the flag
                    // is set, before finish() so that the onPause that follows keeps the service
                    // running.
                    if (mFromSmartClipAppService && null != mCallback)
                    {
                          mCallback.finishTutorial();
                          mDoNotStopServiceOnPause = true;
                    }
                    finish();
                }
               }, 2000);
                }

            }
        }
        // False leaves the event unconsumed, so the framework's default touch handling still
        // applies.
        return false;
    }

    /**
     * Shows the short invalid_touch toast. The inflated guide_toast view is only used for the
     * visibility test, and because it was just set invisible the test passes, so each call shows a
     * new toast.
     */
    public void invalidTouch()
    {

        // Inflated with no parent, so it is never attached to the screen; only its visibility
        // value is read.
        View view = getLayoutInflater().inflate(R.layout.guide_toast, null);
        view.setVisibility(View.INVISIBLE);
        Toast invalidtoast;
        invalidtoast = Toast.makeText(this, R.string.invalid_touch, Toast.LENGTH_SHORT);
        if (view.getVisibility() != View.VISIBLE)
        {
            invalidtoast.show();

        }
    }

    /**
     * Reads the ACCELEROMETER_ROTATION system setting, counting a missing value as 0. Any nonzero
     * value means auto-rotate is on; for example, a stored 1 gives true.
     */
    private boolean getAutoRotation()
    {

        return Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) != 0;

    }

    /**
     * Changes rotation through the window manager service on AsyncTask's shared background
     * executor, keeping the binder call off the UI thread. true thaws rotation so the sensor
     * drives it again, and false freezes it.
     */
    private void setAutoRotation(final boolean autorotate)
    {
        AsyncTask.execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Gets the window manager binder straight from ServiceManager and wraps it in
                    // the IWindowManager interface to reach the rotation calls.
                    IWindowManager wm = IWindowManager.Stub.asInterface
                            (ServiceManager.getService(Context.WINDOW_SERVICE));
                    if (autorotate)
                    {
                        wm.thawRotation(TAG);
                    }
                    else
                    {
                        // -1 freezes at the current rotation
                        wm.freezeRotation(-1, TAG);
                    }
                }
                catch (RemoteException e)
                {
                    // A failed remote call is only logged. The caller has already changed
                    // mAutoRotation, so the field and the real rotation state can differ
                    // afterward.
                    Log.w("TAG", "Unable to save auto-rotate setting");
                }
            }

        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops SmartClipAppService on every pause unless a finishTutorial path has set the flag.
        // A pause from leaving the app or opening another activity therefore stops the service as
        // well.
        if (!mDoNotStopServiceOnPause)
        {
            Log.d(TAG, "onPause : Stopping SmartClipAppService...");
            Intent intent = new Intent(this, SmartClipAppService.class);
            stopService(intent);
        }
        // Thaws only if onResume froze rotation, whether or not the flag is set.
        if (mAutoRotation)
        {
            setAutoRotation(true);
            mAutoRotation = false;
        }
        Log.d(TAG, "onPause() : " + getPackageName());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the whole tutorial canvas container when the activity comes back to the
        // foreground.
        parentview.invalidate();
        // Freezes rotation at its current orientation only when the user has auto-rotate on, and
        // records that in mAutoRotation so onPause restores it. If auto-rotate is already off,
        // nothing changes and there is nothing to restore.
        if (getAutoRotation())
        {
            mAutoRotation = true;
            setAutoRotation(false);
        }
    }
}
