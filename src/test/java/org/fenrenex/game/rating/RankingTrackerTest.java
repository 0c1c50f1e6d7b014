package org.fenrenex.game.rating;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.games.card.spite.SpiteConfig;
import org.fenrenex.games.card.spite.SpiteVariant;
import org.fenrenex.util.SoftwareVersion;
import org.junit.Test;

public class RankingTrackerTest {

    private static Rating rating(RatingDescriptor descriptor, int userId, long points) {
        Rating rating = new Rating(userId, userId, descriptor.getRatingTypeId());
        // Ratings are stored scaled: 50 points become 50 * Rating.SCALE.
        rating.setRating(points * Rating.SCALE);
        return rating;
    }

    private static List<Integer> window(RankingTracker tracker, int from, int to) {
        List<Integer> users = new ArrayList<>();
        for (Rating rating : tracker.getRatingsInWindow(from, to))
            users.add(rating.getUserId());
        return users;
    }

    @Test
    public void ranksUsersAsTheirRatingsChange() throws Exception {
        // Spite's average game points: a higher rating ranks better
        RatingDescriptor descriptor = new SpiteConfig(new SoftwareVersion("1.9.6"))
                .createRatingCalculators(SpiteVariant.EASY_15, false).get(1).getRatingDescriptor();
        RankingTracker tracker = new RankingTracker(descriptor);
        // user 1 gets two children, and its worse child (user 2) a better child (user 4)
        long[] points = { 0, 50, 30, 70, 40, 60 };
        for (int user = 1; user <= 5; user++)
            tracker.updateRating(rating(descriptor, user, points[user]), true);
        // Ranks 1 to 5, highest first: 3 (70), 5 (60), 1 (50), 4 (40), 2 (30).
        assertEquals(List.of(3, 5, 1, 4, 2), window(tracker, 1, 5));

        tracker.updateRating(rating(descriptor, 1, 10), true);
        tracker.updateRating(rating(descriptor, 2, 65), true);
        tracker.verify();
        // Now 3 (70), 2 (65), 5 (60), 4 (40), 1 (10): user 1 falls to last and user 2 rises past
        // 5.
        assertEquals(List.of(3, 2, 5, 4, 1), window(tracker, 1, 5));
        assertEquals(2, tracker.getRanking(2));
        assertEquals(5, tracker.getRanking(1));
        // Both window bounds are inclusive ranks.
        assertEquals(List.of(5, 4), window(tracker, 3, 4));

        // a rating kept out of the tree has no rank, and ranks close up behind it
        tracker.updateRating(rating(descriptor, 3, 90), false);
        assertEquals(-1, tracker.getRanking(3));
        assertEquals(1, tracker.getRanking(2));
        tracker.delete(5);
        // A window past the last rank returns only the ranks that exist.
        assertEquals(List.of(2, 4, 1), window(tracker, 1, 5));
    }
}
