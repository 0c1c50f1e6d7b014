/*
 * Plays Spite through the whole app under Robolectric. Each test starts a fresh app through a
 * TablePlayer, which sends touches and clicks and reads both the model and the cards the table
 * shows, so every check compares what is on the board with the model. The tests cover legal and
 * illegal drags, a full game with its end dialog and announcement, a full match with its rating
 * dialog, a pause followed by a new activity, and a reset with its confirm dialog. The sprite
 * package is instrumented so its animation clock is Robolectric's.
 */
package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.graph.BarGraph;
import org.fenrenex.android.rating.EndGameDialog;
import org.fenrenex.android.rating.EndMatchDialog;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.view.FenreNexAlertDialog;
import org.fenrenex.card.Card;
import org.fenrenex.games.card.spite.CardPos;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.fenrenex.games.card.spite.move.PlayCard;
import org.fenrenex.match.Match;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Playing against the robot, from the app's start, by touches on the board and clicks: a game to
 * its end, the end of a match, save and resume, and reset. The human seat of a game follows the
 * app's own hint robot; the deals come from a fixed seed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.fenrenex.android.sprite")
public class PlayJobsTest {

    @Test
    public void draggedCardsArePlayedTheRobotRepliesAndTheWinnerIsAnnounced() {
        TablePlayer player = TablePlayer.start();
        SpiteModel model = player.model();

        // the pay-off's king goes onto the empty first centre stack as its ace
        assertEquals(Card.stringToCard("KC"), model.getPayOffTop(0));
        // The pay-off top is the king of clubs; dropped on the empty centre 0 it is played as that
        // stack's ace, so the model keeps KC while the board shows AS, and the pay-off drops from
        // 20 to 19.
        player.drag(CardPos.PAY_OFF_0, CardPos.CENTER_0);
        assertEquals(Card.stringToCard("KC"), model.getCenterStack(0).getLastCard());
        assertEquals(Card.stringToCard("AS"), player.shownAt(CardPos.CENTER_0));
        assertEquals(19, model.getPayOffSize(0));
        assertEquals(model.getPayOffTop(0), player.shownAt(CardPos.PAY_OFF_0));

        // a card onto a side stack passes the turn; the robot replies with animated moves
        int[] robotFrames = {0};
        // Counts frames drawn while the last move is seat 1's and sprites are still animating, so
        // a nonzero count shows the robot's reply was animated.
        player.table().setOnDrawListener(view -> robotFrames[0] += model.getLastMove().getSeat() == 1
                && player.table().getSpriteManager().isAnimating() ? 1 : 0);
        // By the time playTurn returns the robot has already replied, so the last move is seat 1's
        // and its card is shown where it went.
        PlayCard move = player.playTurn();
        assertEquals(move.getCard(), model.getTopCard(move.getTo()));
        assertEquals(move.getCard(), player.shownAt(move.getTo()));
        PlayCard reply = (PlayCard) model.getLastMove().getMove();
        assertEquals(1, model.getLastMove().getSeat());
        assertTrue(robotFrames[0] > 0);
        assertEquals(reply.getCard(), player.shownAt(reply.getTo()));

        player.playToGameEnd();
        EndGameDialog dialog = (EndGameDialog) player.app.dialog();
        assertEquals(0, model.getGameWinner());
        String you = player.app.activity.getString(R.string.g4a_player);
        // The announcement sprite is a private field of the table, read by reflection.
        TextSprite announcement = ReflectionHelpers.getField(player.table(), "announcement");
        assertEquals(player.app.activity.getString(R.string.g4a_winner_you, you), announcement.getText());
        // the bar graph: each seat's match score, this game's score and name
        BarGraph graph = AppDriver.find(dialog.getContentView(), BarGraph.class, g -> true);
        int score = model.getGameScore(0);
        // The winner scores 5 plus the cards left in the loser's pay-off: 12 cards left gives 17.
        assertEquals(5 + model.getPayOffSize(1), score);
        String robot = player.app.activity.getGameApplication().getPlayerName(1);
        // Graph texts in seat order are match score, +game score and name; the robot's are 0 and
        // +0.
        assertEquals(Arrays.asList("" + score, "+" + score, you, "0", "+0", robot), TablePlayer.texts(graph));

        player.app.click(dialog, R.id.g4a_closeButton);
        player.settle();
        assertNull(player.app.dialog());
        assertNull(ReflectionHelpers.getField(player.table(), "announcement"));
        // Closing the dialog deals game 1 (counted from 0): the pay-off is back to 20 and the game
        // score has passed into the match score.
        assertEquals(1, model.getStageCounter().getGame());
        assertEquals(20, model.getPayOffSize(0));
        assertEquals(score, model.getMatchScore(0));
        assertEquals(model.getPayOffTop(0), player.shownAt(CardPos.PAY_OFF_0));
    }

    @Test
    public void anIllegalDropGoesBackToWhereItCameFrom() {
        TablePlayer player = TablePlayer.start();
        SpiteModel model = player.model();
        // A text snapshot of the dealt model; every illegal or cancelled drop must leave it
        // unchanged.
        String dealt = model.toString();
        // Card centres from before the drags, so each card can be checked back in its own place.
        Point payOff = player.table().getCardCenter(CardPos.PAY_OFF_0);
        Point hand = player.table().getCardCenter(CardPos.HAND_0_0);

        // the pay-off card only goes to the centre; an 8 does not start a centre stack; the stock
        // takes nothing
        player.drag(CardPos.PAY_OFF_0, CardPos.SIDE_0_0);
        player.drag(CardPos.HAND_0_0, CardPos.CENTER_1);
        player.drag(CardPos.HAND_0_0, CardPos.STOCK);
        // a drag the system cancels half way
        long down = SystemClock.uptimeMillis();
        // Moves up to half the card's height, then ends with ACTION_CANCEL instead of ACTION_UP,
        // as when the system takes the gesture away.
        player.app.touch(MotionEvent.ACTION_DOWN, down, hand.x, hand.y);
        player.app.touch(MotionEvent.ACTION_MOVE, down, hand.x, hand.y / 2);
        player.app.touch(MotionEvent.ACTION_CANCEL, down, hand.x, hand.y / 2);
        player.settle();

        assertEquals(dealt, model.toString());
        assertEquals(payOff, player.table().getCardCenter(CardPos.PAY_OFF_0));
        assertEquals(hand, player.table().getCardCenter(CardPos.HAND_0_0));
        assertEquals(Card.stringToCard("KC"), player.shownAt(CardPos.PAY_OFF_0));
        // PLACEHOLDER is what an empty stack shows.
        assertEquals(Card.PLACEHOLDER, player.shownAt(CardPos.SIDE_0_0));
        assertEquals(Card.PLACEHOLDER, player.shownAt(CardPos.CENTER_1));
        assertEquals(model.getHand(0), player.table().getHand(0).getCards());

        // the card dragged back can still be played
        player.drag(CardPos.PAY_OFF_0, CardPos.CENTER_1);
        // The king dragged back is still played as an ace, here on centre 1, where it shows as AH.
        assertEquals(Card.stringToCard("AH"), player.shownAt(CardPos.CENTER_1));
    }

    @Test
    public void theEndOfAMatchShowsItsResultAndRatingChangesThenTheNextMatchStarts() {
        TablePlayer player = TablePlayer.start();
        GameApplication appl = player.app.activity.getGameApplication();
        Match match = appl.getMatch();
        SpiteModel model = player.model();
        String over;
        // Plays games until closing an end-game dialog brings up the EndMatchDialog; over keeps
        // the title of the last end-game dialog, which must read as a match end.
        do {
            player.playToGameEnd();
            over = text(player.app.dialog().findViewById(R.id.g4a_endGameDialogTitle));
            player.app.click(player.app.dialog(), R.id.g4a_closeButton);
            player.settle();
        } while (!(player.app.dialog() instanceof EndMatchDialog));
        assertEquals(player.app.activity.getString(R.string.g4a_endMatchDialogTitle), over);
        // The match ended with the human at 50 points or more.
        assertTrue(model.getMatchScore(0) >= 50);

        EndMatchDialog dialog = (EndMatchDialog) player.app.dialog();
        assertEquals(player.app.activity.getString(R.string.g4a_endMatchResultWin,
                model.getMatchScore(0) + " - " + model.getMatchScore(1)), text(dialog.findViewById(R.id.g4a_ratingDialogTitle)));
        ViewGroup ratings = (ViewGroup) dialog.findViewById(R.id.g4a_ratingDialogList);
        // Each rating row reads name, value, change and an empty last cell; after one won match
        // both counters are 1 and +1.
        assertEquals("[Matches played, 1, +1, ]", row(ratings, 0));
        assertEquals("[Matches won, 1, +1, ]", row(ratings, 1));

        player.app.click(dialog, R.id.g4a_closeButton);
        player.settle();
        assertNull(player.app.dialog());
        assertTrue(player.app.activity.getFSM().isInState(PlayState.PLAYING));
        // Closing the match dialog starts a new Match object and a fresh deal: score and game
        // counter at 0, pay-off at 20.
        assertNotSame(match, appl.getMatch());
        SpiteModel next = player.model();
        assertEquals(0, next.getMatchScore(0));
        assertEquals(0, next.getStageCounter().getGame());
        assertEquals(20, next.getPayOffSize(0));
        assertEquals(next.getPayOffTop(0), player.shownAt(CardPos.PAY_OFF_0));
    }

    @Test
    public void pausingSavesTheGameAndANewScreenContinuesIt() {
        TablePlayer player = TablePlayer.start();
        player.playTurn();
        SpiteModel model = player.model();
        String played = model.toString();

        // Pausing and stopping the activity is what saves the game; the idle lets the save run
        // through.
        player.app.controller.pause().stop();
        player.app.idle(100);

        // A second AppDriver builds a new activity, which must continue the saved game instead of
        // dealing a new one.
        TablePlayer again = new TablePlayer(new AppDriver());
        again.app.startPlaying();
        again.settle();
        assertNotSame(model, again.model());
        // A different model object with the same text, and the same cards shown at each listed
        // position.
        assertEquals(played, again.model().toString());
        assertEquals(model.getHand(0), again.table().getHand(0).getCards());
        for (CardPos pos : new CardPos[] {CardPos.PAY_OFF_0, CardPos.PAY_OFF_1, CardPos.CENTER_0, CardPos.CENTER_1,
                CardPos.CENTER_2, CardPos.SIDE_0_0, CardPos.SIDE_1_0}) {
            assertEquals(player.shownAt(pos), again.shownAt(pos));
        }
    }

    @Test
    public void resetAsksFirstAndYesStartsANewMatch() {
        TablePlayer player = TablePlayer.start();
        player.drag(CardPos.PAY_OFF_0, CardPos.CENTER_0);
        GameApplication appl = player.app.activity.getGameApplication();
        SpiteModel model = player.model();
        String played = model.toString();
        Match match = appl.getMatch();

        // The reset menu asks through an alert dialog; rejecting closes it and leaves the model
        // object, its text and the match as they were.
        openReset(player);
        assertTrue(player.app.dialog() instanceof FenreNexAlertDialog);
        player.clickButton(R.string.g4a_resetMatchRejectButton);
        assertNull(player.app.dialog());
        assertSame(model, player.model());
        assertEquals(played, model.toString());
        assertSame(match, appl.getMatch());

        openReset(player);
        // Accepting deals a new match: both pay-offs at 20, the move counter at 0 and centre 0
        // empty again.
        player.clickButton(R.string.g4a_resetMatchAcceptButton);
        player.settle();
        assertNull(player.app.dialog());
        assertNotSame(match, appl.getMatch());
        SpiteModel dealt = player.model();
        assertEquals(20, dealt.getPayOffSize(0));
        assertEquals(20, dealt.getPayOffSize(1));
        assertEquals(0, dealt.getStageCounter().getMove());
        assertNull(dealt.getCenterStackTop(0));
        assertEquals(Card.PLACEHOLDER, player.shownAt(CardPos.CENTER_0));
        assertEquals(dealt.getPayOffTop(0), player.shownAt(CardPos.PAY_OFF_0));
    }

    /**
     * Opens the menu row, clicks reset, then lets 100 ms pass so the confirm dialog appears.
     */
    private static void openReset(TablePlayer player) {
        player.app.activity.findViewById(R.id.g4a_menuToggle).performClick();
        player.app.activity.findViewById(R.id.g4a_menuResetMatch).performClick();
        player.app.idle(100);
    }

    /**
     * Takes an Object so the results of findViewById and getChildAt can be cast in one place.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * One row of the ratings table as the list of its cells' texts, such as [Matches played, 1,
     * +1, ].
     */
    private static String row(ViewGroup table, int index) {
        ViewGroup row = (ViewGroup) table.getChildAt(index);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            cells.add(text(row.getChildAt(i)));
        }
        return cells.toString();
    }
}
