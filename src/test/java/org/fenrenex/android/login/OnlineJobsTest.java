/*
 * Runs the online account jobs against a GameStoreStandIn that is started fresh before each test
 * and stopped after it, with the app given its base URL. The app's own GameStoreClient does the
 * talking, so a login made here is the one the app's login manager sees. The first test chains
 * create, login, user info, a forfeiting new match, a game load and account deletion, and each
 * step needs the account or login of the step before. The second test sends requests the store
 * refuses and checks the same client still answers the next call.
 */
package org.fenrenex.android.login;

import static org.fenrenex.android.play.AppDriver.withText;
import static org.fenrenex.android.play.StandInApp.start;
import static org.fenrenex.android.play.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.play.AppDriver;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.rating.UserInfoDialog;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoadGameFailedException;
import org.fenrenex.gamestore.client.LoadResult;
import org.fenrenex.gamestore.server.GameStoreStandIn;
import org.fenrenex.login.authentication.PrincipalImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.text.format.DateFormat;

/**
 * The online account jobs, which Spite leaves off, called where they can be, against the
 * game-store stand-in: user info (UserInfoDialog), a new match (LoadMatchTask, after a reset while
 * logged in) and delete account (DeleteAccountTask) through the app; create account, login and
 * load game on GameStoreClient as LoginTask and LoadGameTask call it, since those tasks report to
 * state-machine events that Spite's offline rules don't have. Then the store's error answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

    private GameStoreStandIn store;

    private AppDriver app;

    private GameStoreClient client;

    @Before
    public void startStore() throws Exception {
        store = new GameStoreStandIn(0).start();
        app = start(store.getBaseUrl());
        // The client the app itself uses, not a separate one, so its login state is the app's.
        client = app.activity.getGameApplication().getGameStoreClient();
    }

    @After
    public void stopStore() {
        store.stop();
    }

    private String create(String name, String password) {
        // Creating an account goes through login() with the create URL and an email address; null
        // means success, otherwise the store's error text comes back.
        return client.login(client.getCreateUrl(), AccountType.FENRENEX, name, password, null, name + "@example.org");
    }

    private String login(String name, String password) {
        // Login uses the same call with the login URL and an empty email.
        return client.login(client.getLoginUrl(), AccountType.FENRENEX, name, password, null, "");
    }

    @Test
    public void accountMatchAndGameJobs() throws Exception {
        GameApplication appl = app.activity.getGameApplication();
        long variantId = appl.getOptions().getVariantId();
        assertNull(create("ann", "pw"));
        assertNull(login("ann", "pw"));
        assertTrue(client.getLoginManager().isLoggedIn());

        // The store's record gives the creation date and login days that the dialog's since line
        // must show, formatted as the app formats dates.
        PrincipalImpl ann = store.getAccounts().get("ann");
        String since = app.activity.getString(R.string.g4a_userInfoSince,
                DateFormat.getDateFormat(app.activity).format(ann.getCreation()), ann.getLoginDays());
        new UserInfoDialog(app.activity, ann.getUserId(), "ann", variantId).show();
        waitFor(app, () -> withText(app.dialog().getWindow().getDecorView(), since) != null);
        app.dialog().dismiss();

        // Reset while logged in forfeits the match and asks the store for a new one, so the last
        // request the store received is that call.
        app.activity.doReset();
        waitFor(app, () -> app.activity.getFSM().isInState(PlayState.PLAYING));
        app.dialog().dismiss(); // the ratings shown after a forfeit
        GameStoreStandIn.Request newMatch = store.getRequests().get(store.getRequests().size() - 1);
        assertEquals("new-match", newMatch.endpoint());
        // The match id the app now holds is the id the store answered with.
        assertEquals(newMatch.id(), appl.getMatch().getMatchId());
        assertEquals("true", newMatch.parts().get("forfeit").text());

        GameModel<?, ?, ?> model = app.model();
        // Stores the seed rebuilt from the table together with the match moves, then loads it by
        // the id addGame returns; variant, seed text and model class must all come back.
        GameSeed seed = GameSeed.reconstructGameSeed(model);
        LoadResult loaded = client.loadGame(store.addGame(variantId, seed, appl.getMatchMoves(), model));
        assertEquals(variantId, loaded.getVariantId());
        assertEquals(seed.toString(), loaded.getSeed().toString());
        assertEquals(model.getClass(), loaded.getModel().getClass());

        // After the delete the app falls back to the online-or-offline choice, the store drops the
        // account and the client is logged out.
        new DeleteAccountTask(app.activity.getFSM(), client, client.getLoginManager()).execute();
        waitFor(app, () -> app.dialog() instanceof OnlineOrOfflineDialog);
        assertFalse(store.getAccounts().containsKey("ann"));
        assertFalse(client.getLoginManager().isLoggedIn());
    }

    /** Each error answer is read to its end, so the client's one connection serves the next call. */
    @Test
    public void errorAnswersLeaveTheClientUsable() throws Exception {
        assertNull(create("bob", "pw"));
        // A second create under the same name answers Conflict, which showError turns into the
        // already-exists message.
        String conflict = create("bob", "other");
        assertEquals("Conflict", conflict);
        LoginTask.showError(app.activity, R.string.g4a_loginErrorDialogTitle, conflict, null);
        String exists = app.activity.getString(R.string.g4a_createAccountAlreadyExists);
        assertNotNull(withText(app.dialog().getWindow().getDecorView(), exists));

        // A wrong password gives an error key, and the right one still logs in straight after.
        assertEquals("g4a_invalidCredentials", login("bob", "wrong"));
        assertNull(login("bob", "pw"));
        // An unknown user id yields null, not an exception.
        assertNull(client.retrieveUserInfo(999, app.activity.getGameApplication().getOptions().getVariantId()));
        try {
            client.loadGame(999);
            fail();
        } catch (LoadGameFailedException e) {
            assertEquals("g4a_gameNotFound", e.getMessage());
        }
        // A game stored under variant id 1 with an empty seed fails to load with code -1.
        int unsupported = store.addGame(1L, new GameSeed(), new ArrayList<>(), app.model());
        try {
            client.loadGame(unsupported);
            fail();
        } catch (LoadGameFailedException e) {
            assertEquals(-1, e.getCode());
        }
        // With the account removed in the store behind the client, deleteAccount answers false;
        // after it is created again, deleting answers true and the name can be created once more.
        store.getAccounts().remove("bob");
        assertFalse(client.deleteAccount());
        assertNull(create("bob", "pw"));
        assertTrue(client.deleteAccount());
        assertNull(create("bob", "pw"));
    }
}
