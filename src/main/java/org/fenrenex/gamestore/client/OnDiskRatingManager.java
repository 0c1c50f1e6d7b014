/*
 * Extends the in-memory rating manager so that ratings persist in a text file with one record per
 * line. load() reads the file and adds each rating line whose type already has a registered
 * descriptor. Every storeRatings call updates memory through the superclass and then rewrites the
 * whole file, descriptors first and ratings after. Descriptor lines begin with '!' and rating
 * lines with '+', followed by the pipe-separated fields that writeRatings emits and
 * parseRatingSpec reads back.
 */
package org.fenrenex.gamestore.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;

import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;

/**
 * A rating manager that stores the rating data in a file. The file is read by load()
 * and rewritten whenever ratings are stored.
 */
public class OnDiskRatingManager extends InMemoryRatingManager
{

    private final File file;

    /**
     * Marks a line holding a rating descriptor's toString() text.
     */
    private static final char FIRST_TYPE_CHAR = '!';

    /**
     * Marks a line holding one rating record.
     */
    private static final char FIRST_RATING_CHAR = '+';

    public OnDiskRatingManager(File file, boolean updateHashMaps)
    {
        super(updateHashMaps);
        this.file = file;
    }

    public void load()
    {
        try {
            FileReader fr = new FileReader(file);
            BufferedReader reader = new BufferedReader(fr);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are trimmed first; blank lines and lines with any other first character
                // are ignored.
                line = line.trim();
                if (line.length() > 0) {
                    char firstChar = line.charAt(0);
                    if (firstChar == FIRST_TYPE_CHAR) {
                        parseRatingType(line.substring(1));
                    }
                    else if (firstChar == FIRST_RATING_CHAR) {
                        parseRating(line.substring(1));
                    }
                }
            }
            reader.close();
        }
        catch (Exception e) {
            System.err.println("Could not read ratings: " + e.getMessage());
        }
    }

    /**
     * Parses "ratingId|userId|ratingTypeId|rating|value"; for example "7|42|3|1500|12" yields
     * Rating(7, 42, 3) with rating 1500 and value 12. The pipe is escaped because split takes a
     * regular expression.
     */
    static Rating parseRatingSpec(String line)
    {
        String[] split = line.split("\\|");
        int ratingId = Integer.parseInt(split[0]);
        int userId = Integer.parseInt(split[1]);
        long ratingTypeId = Long.parseLong(split[2]);
        long rating = Long.parseLong(split[3]);
        long value = Long.parseLong(split[4]);
        Rating result = new Rating(ratingId, userId, ratingTypeId);
        result.setRating(rating);
        result.setValue(value);
        return result;
    }

    private void parseRating(String line)
    {
        Rating rating = parseRatingSpec(line);
        long ratingTypeId = rating.getRatingTypeId();
        // Ratings whose type has no registered descriptor are reported and dropped, so descriptors
        // must be registered before load() for their ratings to be kept.
        if (findRatingDescriptor(ratingTypeId) == null) {
            System.err.println("Warning, missing rating descriptor for: " + ratingTypeId);
        }
        else {
            addRating(rating);
        }
    }

    private void writeState()
    {
        try {
            // FileWriter truncates the file, so each write replaces all earlier content; I/O
            // errors surface as an unchecked RuntimeException.
            FileWriter writer = new FileWriter(file);
            PrintWriter printWriter = new PrintWriter(new BufferedWriter(writer));
            writeRatingDescriptors(printWriter);
            writeRatings(printWriter);
            printWriter.close();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeRatingDescriptors(PrintWriter printWriter)
    {
        for (Long variant : getVariants()) {
            for (RatingDescriptor ratingDescriptor : getRatingDescriptors(variant.longValue())) {
                printWriter.print(FIRST_TYPE_CHAR);
                printWriter.println(ratingDescriptor.toString());
            }
        }
    }

    /**
     * Writes each user's ratings with the field order and separators that parseRatingSpec expects.
     */
    private void writeRatings(PrintWriter printWriter)
    {
        for (Integer userId : getUserIds()) {
            for (Rating rating : getUserRatings(userId.intValue()).values()) {
                printWriter.print(FIRST_RATING_CHAR);
                printWriter.print(rating.getRatingId());
                printWriter.print('|');
                printWriter.print(rating.getUserId());
                printWriter.print('|');
                printWriter.print(rating.getRatingTypeId());
                printWriter.print('|');
                printWriter.print(rating.getRating());
                printWriter.print('|');
                printWriter.print(rating.getValue());
                printWriter.println();
            }
        }
    }

    @Override
    protected void storeRatings(int userId, long variant, Collection<Rating> ratings)
    {
        super.storeRatings(userId, variant, ratings);
        // Rewrites the whole file after every store, so the cost grows with the total number of
        // ratings, not with the batch size.
        writeState();
    }

    @Override
    public synchronized void registerRatingDescriptor(RatingDescriptor descriptor)
    {
        // An already registered type is updated in place rather than added again, so references to
        // the existing descriptor see the new variant name, name, initial values, format and
        // options.
        RatingDescriptor existing = findRatingDescriptor(descriptor.getRatingTypeId());
        if (existing == null) {
            super.registerRatingDescriptor(descriptor);
        }
        else {
            existing.setVariantName(descriptor.getVariantName());
            existing.setName(descriptor.getName());
            existing.setInitialRating(descriptor.getInitialRating());
            existing.setInitialValue(descriptor.getInitialValue());
            existing.setFormat(descriptor.getFormat());
            existing.setOptions(descriptor.getOptions());
        }
    }

    /**
     * Not implemented yet.
     */
    private void parseRatingType(String line)
    {
    }

}
