package org.fenrenex.android.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.fenrenex.android.games.spite.SpiteTable;
import org.fenrenex.games.card.spite.model.SpiteModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start job: the app starts as Android starts it, shows its first-run help and the
 * default-options dialog, and deals a match on the table. Also the README's start command: it
 * saves a screenshot of the table and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsToADealtTable() throws Exception {
        AppDriver app = new AppDriver().startPlaying();

        assertTrue(app.activity.getFSM().isInState(PlayState.PLAYING));
        assertNull(app.dialog());
        SpiteModel model = app.model();
        // A deal gives the human five hand cards and each seat a pay-off of 20.
        assertEquals(5, model.getHand(0).size());
        assertEquals(20, model.getPayOffSize(0));
        assertEquals(20, model.getPayOffSize(1));
        SpiteTable table = app.table();
        // isShown together with a width above 0 shows the table was laid out and visible, not just
        // created.
        assertTrue(table.isShown() && table.getWidth() > 0);

        // The path is relative to the working directory. It is made absolute so the printed path
        // can be opened directly.
        File file = new File("target/start.png").getAbsoluteFile();
        // The screenshot needs real pixels, which the class's native graphics mode gives. A file
        // length above 0 shows an image was written.
        app.activity.drawScreenshot(1).writeImage(file);
        assertTrue(file.length() > 0);
        System.out.println("Screenshot of the table: " + file);
    }
}
