package org.fenrenex.android.play;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import org.fenrenex.android.card.Deck;
import org.fenrenex.android.games.spite.AndroidSpiteViewer;
import org.fenrenex.android.games.spite.SpiteTable;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.robolectric.shadows.ShadowChoreographer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.Button;

/**
 * Plays the dealt table of an {@link AppDriver} as a user does: touches on the board, button
 * clicks, and the looper's time for the robot and the animations. Robolectric never reports the
 * window as visible (its ViewRootImpl keeps mAppVisible false and so draws no frame), and the
 * board's animations, which advance only as frames are drawn, would never end; this reports it as
 * the window manager does on a device, and frames come every 50 ms. SpriteManager times animations
 * with System.currentTimeMillis, the real clock outside instrumented packages: the tests that use
 * this instrument org.fenrenex.android.sprite, so that clock is Robolectric's.
 */
class TablePlayer {

    final AppDriver app;

    TablePlayer(AppDriver app) {
        this.app = app;
        ((ViewRootImpl) app.activity.getWindow().getDecorView().getViewRootImpl()).dispatchAppVisibility(true);
    }

    /** Starts the app with the deals of a fixed seed and plays until the human may move. */
    static TablePlayer start() {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(50));
        GameSeed.initRandomGenerator(new Random(1));
        TablePlayer player = new TablePlayer(new AppDriver());
        player.app.startPlaying();
        player.settle();
        return player;
    }

    SpiteTable table() {
        return ((AndroidSpiteViewer) app.activity.getViewer()).getTable();
    }

    SpiteModel model() {
        return app.model();
    }

    /** Lets the looper run until the board is still and the human may move, or a dialog shows. */
    void settle() {
        for (int i = 0; i < 1200 && app.dialog() == null && !(isStill() && model().getCurrentPlayer() == 0); i++) {
            app.idle(50);
        }
    }

    /** Whether no animation runs and the executor is free: the last move is done on the board. */
    boolean isStill() {
        ThrottledExecutor executor = (ThrottledExecutor) app.activity.getGameRunner().getExecutor();
        return model().getStage() == Stage.MOVE && !executor.isPaused() && !table().getSpriteManager().isAnimating();
    }

    /**
     * Presses on the card at from, moves over to and lets go there, through the window; then lets
     * the move's animations run.
     */
    void drag(CardPos from, CardPos to) {
        Point start = table().getCardCenter(from);
        Point end = table().getCardCenter(to);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, start.x, start.y);
        touch(MotionEvent.ACTION_MOVE, down, (start.x + end.x) / 2, (start.y + end.y) / 2);
        touch(MotionEvent.ACTION_MOVE, down, end.x, end.y);
        touch(MotionEvent.ACTION_UP, down, end.x, end.y);
        for (int i = 0; i < 200 && app.dialog() == null && !isStill(); i++) {
            app.idle(50);
        }
    }

    private void touch(int action, long down, int x, int y) {
        int[] origin = new int[2];
        table().getLocationInWindow(origin);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, origin[0] + x,
                origin[1] + y, 0);
        app.activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        app.idle(20);
    }

    /** The move the app's hint robot would make for the human. */
    PlayCard hint() {
        return (PlayCard) app.activity.getGameApplication().getRobotMoveForPlayer();
    }

    /**
     * Drags the hint robot's moves until one onto a side stack passes the turn, and lets the robot
     * reply; gives that last move.
     */
    PlayCard playTurn() {
        PlayCard move;
        do {
            move = hint();
            drag(move.getFrom(), move.getTo());
        } while (!move.getTo().isSide());
        settle();
        return move;
    }

    /** Drags the hint robot's moves until a dialog shows: the end of the game. */
    void playToGameEnd() {
        while (app.dialog() == null) {
            PlayCard move = hint();
            drag(move.getFrom(), move.getTo());
            settle();
        }
    }

    /**
     * The card the board draws uppermost over the middle of the place on a frame; the placeholder
     * where an empty pile is drawn, null where none. Call it only while the board is still.
     */
    Card shownAt(CardPos pos) {
        Point p = table().getCardCenter(pos);
        Deck deck = table().getDeck();
        Bitmap[] top = new Bitmap[1];
        table().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                if (dst.contains(p.x, p.y)) {
                    top[0] = bitmap;
                }
            }
        });
        if (top[0] == deck.getCardBitmap(null)) {
            return Card.PLACEHOLDER;
        }
        Cards cards = Cards.orderedDeck();
        cards.add(Card.UNKNOWN);
        for (Card card : cards) {
            if (deck.getCardBitmap(card) == top[0]) {
                return card;
            }
        }
        return null;
    }

    /** The texts a frame of the view draws. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Clicks the button of the dialog that shows the text of the string resource. */
    void clickButton(int stringId) {
        String text = app.activity.getString(stringId);
        find(app.dialog().getContentView(), Button.class, b -> text.equals(b.getText().toString())).performClick();
        app.idle(500);
    }

    /** The first view of the type in the tree that passes the test, or null. */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
