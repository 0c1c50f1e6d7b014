package org.fenrenex.game.move;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Encodes moves as comma-separated tokens of seat digit, serializer data and an optional ":result"
 * suffix, dispatching by move class when writing and by identifying character when reading.
 */
public class BasicMoveListSerializer implements MoveListSerializer {

    protected static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
            'd', 'e', 'f' };

    private final Map<Class<? extends Move>, MoveSerializer> serializerByClass;

    private final Map<Character, MoveSerializer> serializerByChar;

    public BasicMoveListSerializer() {
        serializerByClass = new HashMap<Class<? extends Move>, MoveSerializer>();
        serializerByChar = new HashMap<Character, MoveSerializer>();
    }

    public void registerMoveSerializer(Class<? extends Move> moveClass,
            MoveSerializer serializer) {
        // A move class registered twice is silently replaced, while a repeated identifying
        // character throws.
        serializerByClass.put(moveClass, serializer);
        final String identifiers = serializer.getIdentifyingChars();
        for (int i = 0; i < identifiers.length(); i++) {
            final char serId = identifiers.charAt(i);
            final Object old = serializerByChar.put(serId,
                    serializer);
            // Each character must map to one serializer, otherwise reading could not tell move
            // types apart.
            if (old != null) {
                throw new RuntimeException("overlapping character collision");
            }
        }
    }

    public String moveListToString(List<PlayerMove> moves) throws IOException {
        boolean first = true;
        final StringBuilder builder = new StringBuilder();
        // An empty list yields an empty string, which parses back to an empty list.
        for(PlayerMove m: moves)
        {
            if (first)
            {
                // no separator before the first move
                first = false;
            }
            else
            {
                builder.append(',');
            }
            final String str = moveToString(m);
            builder.append(str);
        }
        return builder.toString();        
    }

    public List<PlayerMove> moveListFromString(String content) throws IOException{
        final List<PlayerMove> moves = new ArrayList<PlayerMove>();
        final StringTokenizer tok = new StringTokenizer(content, ",");
        while(tok.hasMoreTokens()) {
            // Each token is parsed whole, starting with the seat character.
            final String moveStr = tok.nextToken();
            final PlayerMove move = moveFromString(moveStr);
            moves.add(move);
        }
        return moves;
    }

    protected String moveToString(PlayerMove playerMove) {
        final StringBuilder builder = new StringBuilder();

        // Extract the move
        Move move = playerMove.getMove();

        // Obtain the serializer
        Class<? extends Move> cls = move.getClass();
        // Lookup is by exact runtime class; a subclass of a registered move class finds no
        // serializer.
        MoveSerializer serializer = serializerByClass.get(cls);

        // fail if we have no serializer
        if (serializer == null) {
            throw new RuntimeException("No serializer for " + cls);
        }

        // write the seat id as one base-36 digit, as moveFromString reads it
        builder.append(Character.forDigit(playerMove.getSeat(), 36));

        // Serialize the actual move data through the serializer
        builder.append(serializer.moveToString(move));

        // Serialize the result of the move
        final MoveResult result = playerMove.getResult();
        // A null or empty result string means no ':' is written, and reading maps that to SUCCESS.
        final String resultString = serializer.resultToString(result);

        // Write the move result if present
        if (resultString != null && !resultString.equals("")) {
            builder.append(':');
            builder.append(resultString);
        }
        return builder.toString();
    }

    protected PlayerMove moveFromString(String move) {
        // Extract the seat id
        String seatIdChar = move.substring(0, 1);
        // The seat is one base-36 digit, limiting seats to 0..35; for example "a" gives 10.
        int seat = Integer.parseInt(seatIdChar, 36);

        // The second character defines the move type.
        Character characterId = move.charAt(1);

        // Get the required serializer.
        MoveSerializer serializer = serializerByChar.get(characterId);

        // search for the colon index. This defines where the move data stops and the result starts.
        int colonIndex = move.lastIndexOf(':');
        // The last ':' is used, so move data may contain colons but result text may not.
        MoveResult result;

        // If there is a colon, there is a move result string which
        // is parsed by the serializer.
        if (colonIndex >= 0) {
            String resultId = move.substring(colonIndex + 1);
            // An unknown type character gives a null serializer and this call throws a
            // NullPointerException.
            result = serializer.resultFromString(resultId);

            // remove the result from the move string
            move = move.substring(0, colonIndex);
        } else {
            // No move result means success
            result = MoveResult.SUCCESS;
        }

        // Extract move data
        String data = move.substring(1);

        // Finally create the move through the serializer
        Move realMove = serializer.moveFromString(data);

        // and put the move together with the result in
        // a playerMove.
        return new PlayerMove(seat, realMove, result);
    }

}
