package org.fenrenex.android.play;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.fenrenex.android.card.Deck;
import org.fenrenex.android.games.spite.SpiteTable;
import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;

/**
 * Plays the dealt table of an {@link AppDriver} as a user does: touches on the board, button
 * clicks, and the looper's time for the robot and the animations, with the window's frames shown.
 */
class TablePlayer {

    final AppDriver app;

    TablePlayer(AppDriver app) {
        this.app = app;
        // Frames must be drawn from the start, because the board's animations advance only as
        // frames are drawn.
        AppDriver.showFrames(app.activity);
    }

    /** Starts the app with the deals of a fixed seed and plays until the human may move. */
    static TablePlayer start() {
        // The seed is set before the activity is built, so the first deal comes from it.
        GameSeed.initRandomGenerator(new Random(1));
        TablePlayer player = new TablePlayer(new AppDriver());
        player.app.startPlaying();
        player.settle();
        return player;
    }

    SpiteTable table() {
        return app.table();
    }

    SpiteModel model() {
        return app.model();
    }

    /** Lets the looper run until the board is still and the human may move, or a dialog shows. */
    void settle() {
        // At most 1200 passes of 50 ms, 60 s of looper time. A dialog ends the wait, because moves
        // stop while one shows.
        for (int i = 0; i < 1200 && app.dialog() == null && !(isStill() && model().getCurrentPlayer() == 0); i++) {
            app.idle(50);
        }
    }

    /** Whether no animation runs and the executor is free: the last move is done on the board. */
    boolean isStill() {
        ThrottledExecutor executor = (ThrottledExecutor) app.activity.getGameRunner().getExecutor();
        // All three must hold: the stage is MOVE, the executor is not paused, and no sprite
        // animates.
        return model().getStage() == Stage.MOVE && !executor.isPaused() && !table().getSpriteManager().isAnimating();
    }

    /** Drags the card at from onto to, then lets the move's animations run. */
    void drag(CardPos from, CardPos to) {
        app.drag(from, to);
        for (int i = 0; i < 200 && app.dialog() == null && !isStill(); i++) {
            app.idle(50);
        }
    }

    /**
     * Drags the hint robot's moves until one onto a side stack passes the turn, and lets the robot
     * reply; gives that last move.
     */
    PlayCard playTurn() {
        PlayCard move;
        do {
            move = app.hint();
            drag(move.getFrom(), move.getTo());
        } while (!move.getTo().isSide());
        settle();
        return move;
    }

    /** Drags the hint robot's moves until a dialog shows: the end of the game. */
    void playToGameEnd() {
        // There is no bound on this loop. A dialog showing is its only exit.
        while (app.dialog() == null) {
            PlayCard move = app.hint();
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
        // The Canvas records draw calls instead of drawing, so a 1x1 bitmap is enough. The last
        // bitmap whose target covers the point wins, since later draws lie on top.
        table().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                if (dst.contains(p.x, p.y)) {
                    top[0] = bitmap;
                }
            }
        });
        // Bitmaps are compared by identity, so this holds only while the deck returns the same
        // Bitmap object for a card on each draw.
        if (top[0] == deck.getCardBitmap(null)) {
            return Card.PLACEHOLDER;
        }
        Cards cards = Cards.orderedDeck();
        // UNKNOWN is added so that a card drawn face down is found too.
        cards.add(Card.UNKNOWN);
        for (Card card : cards) {
            if (deck.getCardBitmap(card) == top[0]) {
                return card;
            }
        }
        // Null when nothing covers the point, or its bitmap matches no card.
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
        AppDriver.find(app.dialog().getContentView(), Button.class, b -> text.equals(b.getText().toString())).performClick();
        // The 500 ms let the dialog close and the chosen action run.
        app.idle(500);
    }
}
