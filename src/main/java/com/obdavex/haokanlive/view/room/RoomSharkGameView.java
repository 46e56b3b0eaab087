package com.obdavex.haokanlive.view.room;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.model.GameMultipleModel;
import com.obdavex.haokanlive.model.GameReceiveEntity;
import com.obdavex.haokanlive.model.GameStartModel;
import com.obdavex.haokanlive.model.SharkEndModel;
import com.obdavex.haokanlive.utils.DensityUtils;

import java.util.Random;

/**
 * 鲨鱼游戏view
 *
 * Shark game: three bet areas (shark, birds, beasts, bet types "1", "2" and "3") under a ring of
 * twelve lamps whose marks cycle through the three kinds. Betting is open while the countdown
 * runs. At the end the light runs round the lamps, slows down and stops on a lamp of the winning
 * kind; the winning area lights up, then the balance and win dialogs follow and the board resets.
 *
 * The game area is built in code inside the shared betting layout of BaseGameView.
 */
public class RoomSharkGameView extends BaseGameView {

    private static final String[] AREA_NAMES = {"鲨鱼", "飞禽", "走兽"};
    private static final String[] LAMP_MARKS = {"鲨", "禽", "兽"};
    private static final int[] AREA_COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFF4511E};
    private static final int LAMP_COUNT = 12;
    private static final int SPIN_LAPS = 2;

    private final Random random = new Random();
    private TextView[] lamps;
    private LinearLayout[] areas;
    private TextView[] multipleTexts;
    private TextView[] stakeTexts;
    private TextView countDownText;

    private boolean canStart = true;
    private int litLamp = -1;
    private SharkEndModel endModel;

    public RoomSharkGameView(Context context) {
        super(context);
        initGameView();
    }

    public RoomSharkGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGameView();
    }

    /**
     * No layout resource: initGameView builds the game area, and is called from the constructors.
     */
    @Override
    protected int getGameLayout() {
        return -1;
    }

    @Override
    protected void initGameView() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.frame_container);
        LinearLayout board = new LinearLayout(getContext());
        board.setOrientation(LinearLayout.VERTICAL);
        board.setPadding(DensityUtils.dpToPx(8), DensityUtils.dpToPx(6), DensityUtils.dpToPx(8), DensityUtils.dpToPx(6));

        LinearLayout lampRow = new LinearLayout(getContext());
        lampRow.setOrientation(LinearLayout.HORIZONTAL);
        lamps = new TextView[LAMP_COUNT];
        for (int i = 0; i < LAMP_COUNT; i++) {
            TextView lamp = new TextView(getContext());
            lamp.setText(LAMP_MARKS[i % 3]);
            lamp.setGravity(Gravity.CENTER);
            lamp.setTextColor(Color.WHITE);
            lamp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtils.dpToPx(28), 1f);
            params.leftMargin = DensityUtils.dpToPx(1);
            params.rightMargin = DensityUtils.dpToPx(1);
            lampRow.addView(lamp, params);
            lamps[i] = lamp;
        }
        board.addView(lampRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout areaRow = new LinearLayout(getContext());
        areaRow.setOrientation(LinearLayout.HORIZONTAL);
        areas = new LinearLayout[3];
        multipleTexts = new TextView[3];
        stakeTexts = new TextView[3];
        for (int i = 0; i < 3; i++) {
            LinearLayout area = new LinearLayout(getContext());
            area.setOrientation(LinearLayout.VERTICAL);
            area.setGravity(Gravity.CENTER);
            area.setPadding(0, DensityUtils.dpToPx(4), 0, DensityUtils.dpToPx(4));
            area.addView(createText(AREA_NAMES[i], 15, Color.WHITE));
            multipleTexts[i] = createText("", 12, Color.parseColor("#FFE15A"));
            area.addView(multipleTexts[i]);
            stakeTexts[i] = createText("0", 14, Color.parseColor("#FFE15A"));
            area.addView(stakeTexts[i]);
            area.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.leftMargin = DensityUtils.dpToPx(3);
            params.rightMargin = DensityUtils.dpToPx(3);
            areaRow.addView(area, params);
            areas[i] = area;
        }
        LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        areaParams.topMargin = DensityUtils.dpToPx(6);
        board.addView(areaRow, areaParams);
        frame.addView(board, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        countDownText = createText("", 28, Color.WHITE);
        countDownText.setShadowLayer(DensityUtils.dpToPx(3), 0, 0, Color.BLACK);
        countDownText.setVisibility(GONE);
        frame.addView(countDownText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        resetBoard();
    }

    private TextView createText(String text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    @Override
    protected void setGameMultiple(GameMultipleModel model) {
        if (model == null || model.getMultiple() == null || model.getMultiple().isEmpty()
                || model.getMultiple().get(0).size() < 3) {
            return;
        }
        multiples = model.getMultiple().get(0);
        for (int i = 0; i < 3; i++) {
            multipleTexts[i].setText(getResources().getString(R.string.game_stake_multiple, multiples.get(i)));
        }
    }

    /**
     * A start message resets the board unless a countdown is running. The countdown runs only when the round has begun on
     * the server and has time left, and never twice at once.
     */
    public void startGame(GameStartModel model, GameReceiveEntity receiveEntity) {
        this.gameEntity = receiveEntity;
        if (!canStart) {
            return;
        }
        resetBoard();
        long endTime;
        long beginTime;
        long serverTime;
        try {
            endTime = Long.parseLong(model.getEndTime());
            beginTime = Long.parseLong(model.getBeginTime());
            serverTime = Long.parseLong(model.getServerTime());
        } catch (NumberFormatException e) {
            return;
        }
        if (serverTime < beginTime) {
            return;
        }
        countDown = (int) computeCountDown(model.getServerTime(), model.getEndTime());
        if (canStart && countDown > 0 && serverTime < endTime) {
            canStart = false;
            isReady = true;
            countDownText.setText(String.valueOf(countDown));
            countDownText.setVisibility(VISIBLE);
            setBetOpen(true);
            handler.postDelayed(countDownRunnable, 1000);
        }
    }

    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countDown > 0) {
                countDown--;
            }
            countDownText.setText(String.valueOf(countDown));
            if (countDown == 0) {
                countDownText.setVisibility(GONE);
                setBetOpen(false);
                canStart = true;
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Closes betting and spins the lamps to the winner. An end message without a running round is
     * dropped.
     */
    public void setGameEnd(SharkEndModel model) {
        setBetOpen(false);
        if (!isReady || model == null) {
            return;
        }
        isReady = false;
        endModel = model;
        handler.removeCallbacks(countDownRunnable);
        countDownText.setVisibility(GONE);
        canStart = true;

        int winner = winnerIndex();
        if (winner < 0) {
            finishRound();
            return;
        }
        // Any lamp of the winning kind; lamp i shows kind i % 3.
        int target = winner + 3 * random.nextInt(LAMP_COUNT / 3);
        int start = litLamp < 0 ? 0 : litLamp;
        int steps = SPIN_LAPS * LAMP_COUNT + (target - start + LAMP_COUNT) % LAMP_COUNT;
        spin(start, steps, 0);
    }

    /**
     * Winner "1" to "3" as index 0 to 2, or -1 for anything else.
     */
    private int winnerIndex() {
        try {
            int winner = Integer.parseInt(endModel.getWinner().trim());
            return winner >= 1 && winner <= 3 ? winner - 1 : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Moves the light one lamp per step; each step waits longer than the one before, so the light
     * slows down towards the end.
     */
    private void spin(final int lamp, final int totalSteps, final int step) {
        lightLamp(lamp);
        if (step >= totalSteps) {
            showWinner(lamp % 3);
            return;
        }
        float progress = (float) step / totalSteps;
        long delay = 40 + (long) (progress * progress * 360);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                spin((lamp + 1) % LAMP_COUNT, totalSteps, step + 1);
            }
        }, delay);
    }

    private void showWinner(int areaIndex) {
        areas[areaIndex].setBackground(areaBackground(areaIndex, true));
        playScaleAnimation(areas[areaIndex], 1.1f);
        finishRound();
    }

    /**
     * Balance and win dialogs after 1.5 s, a clean board after 5 s.
     */
    private void finishRound() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAccountBalance();
                showWinDialog();
                showAudienceWin();
            }
        }, 1500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetBoard();
            }
        }, 5000);
    }

    private void lightLamp(int lamp) {
        if (litLamp >= 0) {
            lamps[litLamp].setBackground(lampBackground(litLamp, false));
        }
        litLamp = lamp;
        if (lamp >= 0) {
            lamps[lamp].setBackground(lampBackground(lamp, true));
        }
    }

    private void resetBoard() {
        count1 = count2 = count3 = 0;
        for (int i = 0; i < 3; i++) {
            stakeTexts[i].setText("0");
            areas[i].setBackground(areaBackground(i, false));
        }
        for (int i = 0; i < LAMP_COUNT; i++) {
            lamps[i].setBackground(lampBackground(i, false));
        }
        litLamp = -1;
        setBetOpen(false);
    }

    private void setBetOpen(boolean open) {
        for (LinearLayout area : areas) {
            area.setClickable(open);
        }
    }

    private GradientDrawable lampBackground(int lamp, boolean lit) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(4));
        drawable.setColor(lit ? Color.parseColor("#FFD54F") : (AREA_COLORS[lamp % 3] & 0x99FFFFFF));
        return drawable;
    }

    private GradientDrawable areaBackground(int area, boolean won) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dpToPx(8));
        drawable.setColor(AREA_COLORS[area] & 0xB3FFFFFF);
        if (won) {
            drawable.setStroke(DensityUtils.dpToPx(3), Color.parseColor("#FFD54F"));
        }
        return drawable;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        for (int i = 0; i < 3; i++) {
            if (v == areas[i]) {
                placeBet(String.valueOf(i + 1), stakeTexts[i]);
                playScaleAnimation(stakeTexts[i], 1.2f);
            }
        }
    }

    @Override
    public void cancelAnimations() {
        super.cancelAnimations();
        canStart = true;
        isReady = false;
    }
}
