/*
 * Sends the local game's requests to a remote store server over HTTP: login and account creation,
 * loading saved games and matches, user info lookups, account deletion, name reports, and uploads
 * of bug and crash reports. Each request is a POST to baseUrl plus a fixed path. appendCredentials
 * adds the account, device and version as URL query parameters, and the principal's last token
 * goes in a custom header. A successful login stores the principal in the LoginManager and refills
 * the in-memory online rating manager; later authenticated calls read that principal back, so a
 * login must come first. Responses are line-based text, sometimes gzip-compressed, where a leading
 * '!' carries a server error message; JSON bodies are decoded by one shared mapper whose cache is
 * cleared after each load.
 */
package org.fenrenex.gamestore.client;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PrivateModelImpl;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.model.StrippableModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.BaseRatingManager;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingManager;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.json.BinaryJSon;
import org.fenrenex.json.JSonMapper;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.login.authentication.PrincipalImpl;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.Base64;
import org.fenrenex.util.IOUtil;
import org.fenrenex.util.PreferenceStore;
import org.fenrenex.util.SoftwareVersion;

/**
 * A client that offers "online services" to the local game, such as checking the login status of the user, storing
 * results to a game store etc.
 * 
 */
public class GameStoreClient
{
    /**
     * Path suffixes for each endpoint; every request method builds its URL by appending one of
     * them to baseUrl.
     */
    private final static String LOAD_SUFFIX = "/load-game";

    private final static String MATCH_SUFFIX = "/new-match";

    private final static String CRASH_SUFFIX = "/submit-crash";

    private final static String REPORT_SUFFIX = "/submit-report";

    private final static String DELETE_ACCOUNT_SUFFIX = "/delete-account";
    
    private final static String LOGIN_SUFFIX = "/login";

    private final static String CREATE_SUFFIX = "/create-account";

    private final static String INFO_SUFFIX = "/user-info";

    private final static String ABUSE_SUFFIX = "/report-abuse";

    /**
     * Parameter names shared by the URL query builders and the multipart bodies, written as
     * name=value pairs.
     */
    private final static String PARAM_GAME_NAME = "gameName";

    private final static String PARAM_TYPE = "type";

    private final static String PARAM_NAME = "name";

    private final static String PARAM_PASSWORD = "password";

    private final static String PARAM_EMAIL = "email";

    private final static String PARAM_GAME = "game";

    private static final String PARAM_FORFEIT = "forfeit";

    private static final String PARAM_VERSION = "version";

    private static final String PARAM_VARIANT = "variant";

    private static final String PARAM_USER_ID = "userId";

    private static final String PARAM_DISPLAY_NAME = "displayName";

    private static final String PARAM_NOTE = "note";    

    private static final String PARAM_SEED = "seed";

    private static final String PARAM_DEVICE_ID = "devid";

    private static final String PARAM_RESULT = "result";

    /**
     * Name of the request header that carries the principal's last token on authenticated requests
     * and on the login request itself.
     */
    private static final String HEADER_TOKEN = "G4AToken";
    
    /** base URL of the server */
    private String baseUrl;

    /**
     * Notification URL sent by the server on login, if any.
     */
    private String notificationUrl;

    /**
     * Sent as the version parameter in every query built by appendCredentials.
     */
    private final SoftwareVersion version;

    private final GameDescriptor gameDescriptor;

    /**
     * Returned by getCurrentRatingManager whenever the login manager is ready but no user is
     * logged in.
     */
    private final org.fenrenex.game.rating.RatingManager offlineRatingManager;

    private final LoginManager loginManager;

    /**
     * Ratings received from the server: doLogin resets and refills it, and loadMatch updates
     * entries for descriptors that doLogin registered.
     */
    private final InMemoryRatingManager onlineRatingManager;

    /**
     * Shared by loadGame, loadMatch, retrieveUserInfo, addResult and the report upload of moves;
     * it is memoizing, so loads call clearCache after decoding.
     */
    private final JSonMapper jsonMapper;

    /**
     * One client instance reused by every request method; each path consumes the response entity
     * so the connection can be reused.
     */
    private final DefaultHttpClient httpClient;

    public GameStoreClient(String baseUrl, SoftwareVersion version,
            GameDescriptor gameDescriptor, String deviceId,
            PreferenceStore preferenceStore,
            RatingManager offlineRatingManager)
    {
        // Creates the login manager from the device id and preference store, starts an empty
        // online rating manager, and builds the mapper from the game's Java package.
        this.baseUrl = baseUrl;
        this.version = version;
        this.gameDescriptor = gameDescriptor;
        this.offlineRatingManager = offlineRatingManager;
        this.loginManager = new LoginManager(deviceId, preferenceStore);
        this.onlineRatingManager = new InMemoryRatingManager(true);
        this.jsonMapper = BaseRatingManager
                .createGameResultMapper(gameDescriptor.getJavaPackage());
        // Input is not limited to the game package, and memoization is on; loadGame and loadMatch
        // therefore clear the mapper cache after each decode.
        jsonMapper.limitInputToPackage(false);
        jsonMapper.setMemoizationEnabled(true);
        this.httpClient = createNewHttpClient();
    }

    public DefaultHttpClient createNewHttpClient()
    {
        try
        {
            return new DefaultHttpClient();
        }
        catch (Exception e)
        {
        }

        return new DefaultHttpClient();
    }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    /**
     * Same URL that the login overload below targets, exposed for callers that need the address
     * itself.
     */
    public String getLoginUrl()
    {
        return baseUrl + LOGIN_SUFFIX;
    }

    public String getCreateUrl()
    {
        return baseUrl + CREATE_SUFFIX;
    }

    public String getNotificationUrl()
    {
        return notificationUrl;
    }

    public Set<GameVariant> getVariants()
    {
        return gameDescriptor.getVariants();
    }

    public LoginManager getLoginManager()
    {
        return loginManager;
    }

    public PrincipalImpl getPrincipal()
    {
        return loginManager.getPrincipal();
    }

    public RatingManager getCurrentRatingManager()
    {
        // While the login manager reports it is not ready, no rating manager is offered at all;
        // after that, the choice follows the login state.
        if (!loginManager.isReady())
        {
            return null;
        }
        return loginManager.isLoggedIn() ? onlineRatingManager
            : offlineRatingManager;
    }

    private void appendCredentials(StringBuilder sb, PrincipalImpl principal)
    {
        // Takes the account type, user name and stored password from the principal itself.
        appendCredentials(sb, AccountType.getAccountType(principal), principal.getUserName(), principal.getPassword());
    }

    /**
     * Opens the query with '?', so the builder must hold a URL with no query yet; every caller
     * then appends more pairs with '&'. Name, password and device id are UTF-8 URL-encoded, so the
     * name "a b" is sent as "a+b", while game name, type and version are appended as they are. A
     * null password leaves out the password pair, and an empty one sends "password=" with no
     * value.
     */
    private void appendCredentials(StringBuilder sb, AccountType accountType, String name, String password)
    {
        try
        {
            sb.append('?').append(PARAM_GAME_NAME).append('=')
                .append(gameDescriptor.getGameName());
            sb.append('&').append(PARAM_TYPE).append('=')
                .append(accountType.toString());
            sb.append('&').append(PARAM_NAME).append('=').append(
                URLEncoder.encode(name, "UTF-8"));
            if (password != null)
            {
                sb.append('&').append(PARAM_PASSWORD).append('=').append(URLEncoder.encode(password, "UTF-8"));
            }
            sb.append('&').append(PARAM_DEVICE_ID).append('=').append(
                URLEncoder.encode(loginManager.getDeviceId(),"UTF-8"));
            sb.append('&').append(PARAM_VERSION).append('=').append(
                version.toString());

        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is required on every Java platform, so this branch only wraps the checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Login to the store.
     * 
     * @param name
     *            user name or nick name.
     * @param password
     *            optional. Can be null or empty.
     * @return null if the login was successful, otherwise the error message.
     */
    public String login(AccountType accountType , String name, String password, String token, String email)
    {
        // Routes to the general login below using the login endpoint.
        return login(baseUrl + LOGIN_SUFFIX, accountType, name, password, token, "");
    }

    /**
     * Login using a social network account.
     * 
     * @param name
     *            user name or nick name.
     * @param token
     *            token sent along in the request header.
     * @return null if the login was successful, otherwise the error message.
     */
    public String loginSocial(AccountType accountType , String name, String token)
    {
        // Social login sends an empty password, so the password pair is present but blank; the
        // token goes in the header through doLogin.
        StringBuilder sb = new StringBuilder(baseUrl + LOGIN_SUFFIX);
        String savedLegacyName = loginManager.getLegacyName();
        String legacyPassword = loginManager.getLegacyPassword();
        appendCredentials(sb, accountType, name, "");
        // Legacy name and password are added as lname and lpwd only when both are stored; if only
        // one is stored, neither is sent.
        if (savedLegacyName != null && legacyPassword != null)
        {
            // add information about the legacy account credentials, if we
            // have them.
            try
            {
                sb.append("&lname=");
                sb.append(URLEncoder.encode(savedLegacyName,"UTF-8"));
                sb.append("&lpwd=");
                sb.append(URLEncoder.encode(legacyPassword,"UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }
        }
        // The game id is appended last, after any legacy pair.
        sb.append('&').append(PARAM_GAME).append('=').append(
            gameDescriptor.getGameId());
        return doLogin(sb.toString(), token);
    }

    /**
     * Creates a new account.
     * 
     * @param name
     *            user name or nick name.
     * @param password
     *            optional. Can be null or empty.
     * @param email
     *            e-mail address of the account.
     * @param conflict
     *            message returned when the account already exists.
     * @return null if the login was successful, otherwise the error message.
     */
    public String create(String name, String password, String email,
            String conflict)
    {

        // Uses the create-account endpoint with a fixed account type. A "Conflict" result can come
        // either from the HTTP reason phrase (for example a 409 status) or from a "!Conflict" body
        // line, and it is replaced by the caller's message.
        String result = login(baseUrl + CREATE_SUFFIX, AccountType.FENRENEX, name, password, null, email);
        if ("Conflict".equals(result))
        {
            return conflict;
        }
        return result;
    }

    /**
     * Builds
     * urlBase?gameName=..&type=..&name=..[&password=..]&devid=..&version=..&email=..&game=<id> and
     * hands it to doLogin; the email value is URL-encoded like the name.
     */
    public String login(String urlBase, AccountType type, String name, String password, String token, String email)
    {
        StringBuilder sb = new StringBuilder(urlBase);
        try{
            appendCredentials(sb, type, name, password);
            
            sb.append('&').append(PARAM_EMAIL).append('=').append(
                URLEncoder.encode(email,"UTF-8"));

            sb.append('&').append(PARAM_GAME).append('=').append(
                gameDescriptor.getGameId());
        }
        catch (UnsupportedEncodingException e)
        {
            // Should never happen since UTF-8 must always be supported
            throw new RuntimeException(e);
        }
        return doLogin(sb.toString(), token);
    }

    /**
     * Posts the login URL and parses a line-based reply: an optional "#url" line, then either
     * "!message" or the principal line, then pairs of rating lines ended by "DONE". Returns null
     * on success, otherwise an error text.
     */
    private String doLogin(String urlString, String token)
    {
        HttpPost post = new HttpPost(urlString);
        post.addHeader(HEADER_TOKEN, token);
        HttpEntity entity = null;
        try
        {
            HttpResponse response = httpClient.execute(post);
            entity = response.getEntity();
            final StatusLine statusLine = response.getStatusLine();
            final int statusCode = statusLine.getStatusCode();
            // On any status other than 200, the reason phrase becomes the error text, so a 404
            // reply returns "Not Found" to the caller.
            if (statusCode != HttpStatus.SC_OK)
            {
                return statusLine.getReasonPhrase();
            }
            // Returns null or error message
            InputStream is = entity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine().trim();
            if (line.startsWith("#"))
            {
                // A leading '#' carries the notification URL
                this.notificationUrl = line.substring(1);
                line = br.readLine().trim();
            }
            else
            {
                // Cleared when absent, so a URL from an earlier login is not kept.
                this.notificationUrl = null;
            }
            // Signal a possible problem
            if (line.startsWith("!"))
            {
                // Everything after '!' is the server's error text; the principal and ratings are
                // then not touched.
                return line.substring(1);
            }

            // Line is then account
            PrincipalImpl principal = (PrincipalImpl) PrincipalImpl
                .parsePrincipal(line);
            // The token is kept on the principal because every later authenticated request sends
            // principal.getLastToken() in the header.
            principal.setLastToken(token);
            loginManager.loginSucceeded(principal);

            // Next set of lines are the ratings
            onlineRatingManager.reset();
            // Each pass reads a descriptor line and then its rating line, until "DONE" or the end
            // of the stream. A rating line "1500,12,1" gives rating 1500, count 12 and 1 in
            // progress; an empty rating line registers the descriptor with no rating.
            for (String rd = br.readLine(); rd != null && !rd.equals("DONE"); rd = br
                .readLine())
            {
                RatingDescriptor ratingDescriptor = RatingDescriptor.parse(rd);
                onlineRatingManager.registerRatingDescriptor(ratingDescriptor);
                // Second line of the pair, read inside the loop body so the loop header's readLine
                // moves on to the next descriptor.
                rd = br.readLine();
                if (!rd.equals(""))
                {
                    String[] items = rd.split(",");
                    long rating = Long.parseLong(items[0]);
                    long count = Long.parseLong(items[1]);
                    int inProgress = Integer.parseInt(items[2]);
                    onlineRatingManager.updateRating(principal.getUserId(),
                        ratingDescriptor, rating, count, inProgress);
                }
            }

            // Null signals success to login, loginSocial and create.
            return null;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            // Falls back to toString for exceptions without a message, so the caller always gets a
            // non-null error text.
            String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            return message;
        }
        finally
        {
            // Consuming the entity on every path releases the connection for the shared client,
            // including the early returns above.
            if (entity != null)
            {
                try
                {
                    entity.consumeContent();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads a stored game by id for the logged-in principal. The reply lines are the variant id,
     * the seed, the moves as Base64 of gzip-compressed JSON, and the model as JSON.
     */
    public LoadResult loadGame(int gameId)
            throws LoadGameFailedException
    {
        final String loadUrl = baseUrl + LOAD_SUFFIX;

        // Requires a principal from an earlier login, because its credentials and token build the
        // request.
        final PrincipalImpl principal = loginManager.getPrincipal();
        try
        {
            StringBuilder sb = new StringBuilder(loadUrl);
            appendCredentials(sb, principal);
            sb.append('&').append("id=").append(gameId);
            HttpPost post = new HttpPost(sb.toString());
            post.addHeader(HEADER_TOKEN, principal.getLastToken());
            HttpResponse response = httpClient.execute(post);

            HttpEntity httpEntity = response.getEntity();
            final StatusLine statusLine = response.getStatusLine();
            final int statusCode = statusLine.getStatusCode();
            // A missing body is treated like a failed status; the exception carries the HTTP
            // status code.
            if (statusCode != HttpStatus.SC_OK || httpEntity == null)
            {
                // The entity is consumed before each throw so the connection is released.
                EntityUtils.consume(httpEntity);
                throw new LoadGameFailedException(statusLine.getReasonPhrase(),
                    statusLine.getStatusCode());
            }

            InputStream is = httpEntity.getContent();
            Header contentEncoding = response
                .getFirstHeader("Content-Encoding");
            // The gzip wrapper is added only when the server declares Content-Encoding gzip.
            if (contentEncoding != null
                && contentEncoding.getValue().equalsIgnoreCase("gzip"))
            {
                is = new GZIPInputStream(is);
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Signal a possible problem
            String line = br.readLine();
            if (line.startsWith("!"))
            {
                EntityUtils.consume(httpEntity);
                // Code 200 marks an error the server reported in the body, as opposed to an
                // HTTP-level failure.
                throw new LoadGameFailedException(line.substring(1), 200);
            }
            // Variant is the first line
            long variantId = Long.parseLong(line);

            // Accepts the variant only if the game descriptor lists it; code -1 marks a rejection
            // made by the client.
            if (!isSupportedVariant(variantId))
            {
                EntityUtils.consume(httpEntity);
                throw new LoadGameFailedException("Unsupported variant: "
                    + variantId, -1);
            }

            // Seed is the second line
            line = br.readLine();
            String seedStr = line;

            // next we have the moves
            String movesStr = br.readLine();

            // next we have the model
            line = br.readLine();

            // All four lines are read before closing, so the decoding below works only on the
            // strings already held.
            br.close();

            // now we have the moves
            GameSeed seed = new GameSeed(seedStr);
            // Reverses the moves encoding: Base64 to gzip bytes, then gzip to JSON text, then a
            // list of move lists.
            byte[] compressedMoves = Base64.decode(movesStr);
            InputStreamReader reader = new InputStreamReader(
                new GZIPInputStream(new ByteArrayInputStream(compressedMoves)));
            List<List<PlayerMove>> moves = (List<List<PlayerMove>>) jsonMapper.fromJSon(reader);

            // Cleared between the two decodes so the model is read without state memoized while
            // reading the moves.
            jsonMapper.clearCache();
            GameModel model = (GameModel) jsonMapper.fromJSon(line);
            return new LoadResult(gameId, variantId, seed, moves, model);
        }
        catch (ClientProtocolException pex)
        {
            // ClientProtocolException is an IOException, so it must be caught first; here it is
            // rethrown as unchecked instead of becoming a LoadGameFailedException.
            throw new RuntimeException(pex);
        }
        catch (IOException ex)
        {
            String message = ex.getMessage();
            // Other I/O failures use code -1, the same client-side marker as an unsupported
            // variant.
            throw new LoadGameFailedException(message, -1);
        }
    }

    /**
     * Loads a match from the server.
     */
    public Match loadMatch(long variantId, int lastMoveId,
            MatchResult matchResult, GameSeed seed, boolean forfeit)
            throws LoadMatchFailedException
    {
        // Held outside the try so the finally block can consume whatever response arrived.
        HttpEntity entity = null;

        try
        {
            final PrincipalImpl principal = loginManager.getPrincipal();
            StringBuilder sb = new StringBuilder(baseUrl + MATCH_SUFFIX);
            String urlString = getAuthenticatedUrl(sb.toString(), principal);
            HttpPost post = new HttpPost(urlString);
            post.addHeader(HEADER_TOKEN, principal.getLastToken());
            // Multipart body with variant and forfeit always, and seed and serialized result only
            // when they are non-null.
            final MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("variant", new StringBody(String
                .valueOf(variantId)));
            multipartEntity.addPart("forfeit", new StringBody(String
                .valueOf(forfeit)));
            if (seed != null)
            {
                multipartEntity.addPart(PARAM_SEED, new StringBody(seed
                    .toString()));
            }
            if (matchResult != null)
            {
                addResult(multipartEntity, matchResult);
            }
            post.setEntity(multipartEntity);
            HttpResponse response = httpClient.execute(post);
            entity = response.getEntity();
            StatusLine statusLine = response.getStatusLine();
            // Non-200 replies throw with the HTTP code after logging the full status line.
            if (statusLine.getStatusCode() != 200)
            {
                System.err.println("Failed: " + statusLine.getStatusCode()
                    + ", reason: " + statusLine.getReasonPhrase()
                    + ", statusLine: " + statusLine);
                throw new LoadMatchFailedException(statusLine.getReasonPhrase(),
                    statusLine.getStatusCode());
            }
            InputStream is = entity.getContent();
            // The first raw byte is read before any decompression: '!' means the rest is a
            // plain-text error line, otherwise the remaining bytes are a gzip stream starting
            // after that byte.
            int ch = is.read();

            // First might be ! to indicate the message is an exceptional error
            if (ch == '!')
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String message = br.readLine();
                // Code 200 again means the server reported the error inside a successful response.
                throw new LoadMatchFailedException(message, 200);
            }

            GZIPInputStream gzis = new GZIPInputStream(new BufferedInputStream(
                is));

            BufferedReader br = new BufferedReader(new InputStreamReader(gzis));
            // First decompressed character: '%' introduces one ratings line before the match JSON.
            ch = br.read();
            // Second might be % to indicate we have ratings
            if (ch == '%')
            {
                // The ratings line is a comma-separated list of
                // "descriptorId|rating|count|inProgress", for example "3|1520|13|0,4|1480|7|1"; an
                // empty line updates nothing.
                String line = br.readLine().trim();
                if(!line.equals("")){
                    String parts[] = line.split(",");
                    
                    for(String part : parts)
                    {
                        String items[] = part.split("\\|");
                        long descriptorId = Long.parseLong(items[0]);
                        long rating = Long.parseLong(items[1]);
                        long count = Long.parseLong(items[2]);
                        int inProgress = Integer.parseInt(items[3]);
                        // Descriptors are looked up in the set registered by doLogin; unknown ids
                        // are logged and skipped, not treated as failures.
                        RatingDescriptor ratingDescriptor = onlineRatingManager.findRatingDescriptor(descriptorId);
                        if(ratingDescriptor == null){
                            System.err.println("Unknown descriptor: " + descriptorId + ", spec: " + part);
                        } else {
                            onlineRatingManager.updateRating(principal.getUserId(),
                                ratingDescriptor, rating,
                                count, inProgress);
        
                        }
                    }
                }

                // Skip the character following the ratings
                br.read();
            }

            // And now we read the actual match.
            Match match = (Match) jsonMapper.fromJSon(br);
            // Clears memoized state so the next load starts fresh, and verify is called on the
            // match before it is returned.
            jsonMapper.clearCache();
            match.verify();
            return match;
        }
        catch (LoadMatchFailedException e)
        {
            // Rethrown as is so the server's message and status code are kept, rather than being
            // rewrapped by the general handler below.
            throw e;
        }
        catch (Exception e)
        {
            System.err.println("error reading match: " + e.getMessage());
            e.printStackTrace();
            // Any other failure, including parse or cast errors, becomes a failure with code -1.
            throw new LoadMatchFailedException(e.getMessage(), -1);
        }
        finally
        {
            if (entity != null)
            {
                try
                {
                    entity.consumeContent();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serializes the result with the shared mapper and adds it as the "result" part.
     */
    public void addResult(MultipartEntity multipartEntity,
            MatchResult matchResult)
            throws IOException
    {
        String resultString = jsonMapper.toJSon(matchResult);
        multipartEntity.addPart(PARAM_RESULT, new StringBody(resultString));
    }

    /**
     * Checks if the given variant ID is supported.
     */
    private boolean isSupportedVariant(long variantId)
    {
        // Linear scan of the descriptor's variants comparing ids.
        for (GameVariant gameVariant : getVariants())
        {
            if (gameVariant.getVariantId() == variantId)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieves information about a user for a particular variant.
     * 
     * @return the user information, or null if it could not be retrieved.
     */
    public UserInfo retrieveUserInfo(int user, long variantId)
    {
        HttpEntity entity = null;
        try
        {
            final PrincipalImpl principal = loginManager.getPrincipal();
            StringBuilder sb = new StringBuilder(baseUrl + INFO_SUFFIX);
            String urlString = getAuthenticatedUrl(sb.toString(), principal);
            sb = new StringBuilder(urlString);

            sb.append('&');
            sb.append(PARAM_USER_ID);
            sb.append('=');
            sb.append(user);

            sb.append('&').append(PARAM_VARIANT).append('=').append(variantId);

            HttpPost post = new HttpPost(sb.toString());
            post.addHeader(HEADER_TOKEN, principal.getLastToken());
            HttpResponse response = httpClient.execute(post);
            entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != 200)
            {
                return null;
            }

            InputStream is = entity.getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            return (UserInfo) jsonMapper.fromJSon(br);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (entity != null)
            {
                try
                {
                    entity.consumeContent();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Consumes the body before checking the status, so the connection is released on both
     * outcomes; returns true only for status 200, and false on other statuses or I/O errors.
     */
    public boolean deleteAccount()
    {
        final PrincipalImpl principal = loginManager.getPrincipal();
        String urlString = getAuthenticatedUrl(baseUrl + DELETE_ACCOUNT_SUFFIX,
            principal);
        HttpPost post = new HttpPost(urlString);
        post.addHeader(HEADER_TOKEN, principal.getLastToken());
        try
        {
            HttpResponse response = httpClient.execute(post);
            EntityUtils.consume(response.getEntity());
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200)
            {
                System.err.println("Delete OK!");
                return true;
            }
            System.err.println("statusCode: " + statusCode);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Reports a user with a display name and note, both URL-encoded; returns true only when the
     * server answers 200.
     */
    public boolean reportUserName(int user, String displayName, String note)
    {
        HttpEntity entity = null;

        final PrincipalImpl principal = loginManager.getPrincipal();
        StringBuilder sb = new StringBuilder(baseUrl + ABUSE_SUFFIX);
        String urlString = getAuthenticatedUrl(sb.toString(), principal);
        sb = new StringBuilder(urlString);
        try
        {
            sb.append('&');
            sb.append(PARAM_USER_ID);
            sb.append('=');
            sb.append(user);

            sb.append('&').append(PARAM_DISPLAY_NAME).append('=').append(
                URLEncoder.encode(displayName,"UTF-8"));

            sb.append('&').append(PARAM_NOTE).append('=').append(
                URLEncoder.encode(note,"UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }

        HttpPost post = new HttpPost(sb.toString());
        post.addHeader(HEADER_TOKEN, principal.getLastToken());

        HttpResponse response = null;
        try
        {
            response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() != 200)
            {
                return false;
            }
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // When a response arrived, its body is consumed whether the status was 200 or not.
            if (response != null)
            {
                try
                {
                    entity = response.getEntity();
                    entity.consumeContent();
                    entity = null;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sends a bug report to the report URL with the principal's credentials and token; the return
     * value is the integer the server replies with.
     */
    public int submitReport(PrincipalImpl principal, JSONObject jsonObject,
            byte[] screenshot, GameSeed seed, GameModel<?, ?, ?> gameModel,
            List<List<PlayerMove>> history, byte[] log) throws IOException
    {
        return submitReport(principal, jsonObject, screenshot, seed, gameModel,
            history, log, getReportUrl(principal));
    }

    /**
     * Sends no token header; the crash URL carries credentials only when someone is logged in.
     */
    public int submitCrash(JSONObject jsonObject, byte[] screenshot,
            GameSeed gameSeed, GameModel gameModel,
            List<List<PlayerMove>> history, byte[] log) throws IOException
    {
        return submitReport(null, jsonObject, screenshot, gameSeed, gameModel,
            history, log, getCrashUrl());
    }

    /**
     * Synchronized, so report uploads through this client run one at a time. The reply body is
     * read whole, un-gzipped if declared, trimmed and parsed, so " 42\n" returns 42; a non-numeric
     * body becomes an IOException whose message is the body text.
     */
    private synchronized int submitReport(PrincipalImpl principal,
            JSONObject jsonObject, byte[] screenshot, GameSeed gameSeed,
            GameModel<?, ?, ?> gameModel, List<List<PlayerMove>> history,
            byte[] log, String urlString) throws IOException
    {

        MultipartEntity entity = createReportEntity(jsonObject, screenshot,
                gameSeed, gameModel, history, log, jsonMapper);
        HttpPost post = new HttpPost(urlString);
        if(principal != null){
            post.addHeader(HEADER_TOKEN, principal.getLastToken());
        }
        post.setEntity(entity);

        HttpResponse response = httpClient.execute(post);
        InputStream is = response.getEntity().getContent();
        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        if (contentEncoding != null
                && contentEncoding.getValue().equalsIgnoreCase("gzip"))
        {
            is = new GZIPInputStream(is);
        }

        String line = IOUtil.readFullyToString(is);
        is.close();

        try
        {
            int rc = Integer.parseInt(line.trim());
            return rc;
        }
        catch (NumberFormatException e)
        {
            throw new IOException(line);
        }
    }

    /**
     * Creates a MultipartEntity suitable for sending messages for crash and
     * error reports.
     */
    private static MultipartEntity createReportEntity(
            JSONObject jsonObject, byte[] screenshot, GameSeed gameSeed,
            GameModel<?, ?, ?> gameModel, List<List<PlayerMove>> history,
            byte[] log, JSonMapper jsonMapper)
    {
        // The report JSON part is always added; screenshot, seed, moves, model and log are added
        // only when non-null, in that order.
        MultipartEntity entity = new MultipartEntity();
        addReport(entity, jsonObject);
        if (screenshot != null)
        {
            addScreenshot(entity, screenshot);
        }

        if (gameSeed != null)
        {
            addSeed(entity, gameSeed);
        }

        if (history != null)
        {
            addMoves(entity, history, jsonMapper);
        }

        if (gameModel != null)
        {
            addModel(entity, gameModel);
        }

        if (log != null)
        {
            addLog(entity, log);
        }

        return entity;
    }

    /**
     * Adds a list of bytes to an entity using the name.
     */
    private static void addBytes(MultipartEntity entity,
            String partName, byte[] data)
    {

        // Null data adds no part, so optional byte parts can be passed through unchecked.
        if (data == null)
            return;

        // The data is wrapped in a ByteArrayBody built from the part name and bytes, and added
        // under the same name.
        ByteArrayBody body = new ByteArrayBody(partName, data);
        entity.addPart(partName, body);
    }

    private static void addScreenshot(MultipartEntity entity, byte[] screenshot)
    {
        addBytes(entity, "screenshot", screenshot);
    }

    private static void addReport(MultipartEntity entity, JSONObject jsonObject)
    {
        try
        {
            // The report is sent as the JSON object's string form in the "report" part.
            entity.addPart("report", new StringBody(jsonObject.toString()));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the model as JSON under "model". A model class marked with BinaryJSon is first replaced
     * by a stripped copy that keeps only the random generators and chosen public fields.
     */
    private static void addModel(MultipartEntity entity, GameModel<?, ?, ?> gameModel)
    {
        // if this is a binary game, the game model is stripped before
        // it is sent to the server.
        if (gameModel.getClass().getAnnotation(BinaryJSon.class)!=null){
            
            StrippedPublicModel strippedPublicModel = new StrippedPublicModel();
            HiddenModelImpl hiddenModel = new HiddenModelImpl();
            
            // Each seat gets a fresh private model that keeps only that seat's random generator.
            int seatCount = gameModel.getSeatCount();
            PrivateModel privateModels[] = new PrivateModel[seatCount];
            for (int seat = 0; seat < seatCount; ++seat)
            {
                PrivateModelImpl privateModelImpl = new PrivateModelImpl();
                privateModelImpl.initRandomGenerator(gameModel.getPrivateModel(seat).getRandomGenerator());
                privateModels[seat] = privateModelImpl;
            }
            
            // now we cherrypick the values from the public model.
            PublicModel publicModel = gameModel.getPublicModel();
            // Stage counter, table model, stage, active flag, last move and past moves are copied;
            // other public state is dropped.
            strippedPublicModel.initStageCounter(publicModel.getStageCounter());
            strippedPublicModel.initTableModel(publicModel.getTableModel());
            strippedPublicModel.setStage(publicModel.getStage());
            strippedPublicModel.setActive(publicModel.isActive());
            strippedPublicModel.setLastMove(publicModel.getLastMove());
            
            strippedPublicModel.getPastMoves().addAll(publicModel.getPastMoves());
            // add the strippable model data
            if(publicModel instanceof StrippableModel){
                // Models that implement StrippableModel supply their own reduced data, stored as
                // the stripped model's data.
                Object stripModel = ((StrippableModel)publicModel).stripModel();
                strippedPublicModel.setData(stripModel);
            }
            
            // and now the hidden model
            hiddenModel.initRandomGenerator(gameModel.getHiddenModel().getRandomGenerator());
            // and now create a brand new game model.
            gameModel = new StrippedGameModel(hiddenModel, strippedPublicModel, privateModels);
        }
        try
        {
            // serialize the model as JSon with a fresh mapper rather than
            // the one used for the moves.
            String ser = (new JSonMapper()).toJSon(gameModel);
            entity.addPart("model", new StringBody(ser));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void addSeed(MultipartEntity entity, GameSeed gameSeed)
    {
        try
        {
            entity.addPart("seed", new StringBody(gameSeed.toString()));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Encodes the moves as gzip-compressed JSON and adds them as the "moves" byte part, the same
     * compression that loadGame undoes for moves from the server.
     */
    private static void addMoves(MultipartEntity entity,
            List<List<PlayerMove>> history, JSonMapper jsonMapper)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzos = new GZIPOutputStream(baos);
            OutputStreamWriter writer = new OutputStreamWriter(gzos);
            jsonMapper.toJSon(history, writer);
            // Closing the writer flushes it and writes the gzip trailer; reading the buffer before
            // this would give incomplete compressed data.
            writer.close();
            addBytes(entity, "moves", baos.toByteArray());
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void addLog(MultipartEntity entity, byte[] log)
    {
        // Has no null check of its own; createReportEntity only calls it with a non-null log.
        entity.addPart("log", new ByteArrayBody("log", log));
    }

    private String getReportUrl(PrincipalImpl principal)
    {
        // With a principal the URL carries full credentials; without one it carries only the game
        // name, so the query still starts with '?'.
        StringBuilder urlString = new StringBuilder(baseUrl);
        urlString.append(REPORT_SUFFIX);
        if(principal != null){
        	appendCredentials(urlString, principal);
        } else {
            urlString.append('?').append(PARAM_GAME_NAME).append('=')
                    .append(gameDescriptor.getGameName());
        }
        return urlString.toString();
    }

    private String getAuthenticatedUrl(String rawUrl, PrincipalImpl principal)
    {
        // Needs a non-null principal because appendCredentials reads its name and password; the
        // game name is appended once more after the credentials.
        StringBuilder sb = new StringBuilder(rawUrl);
        appendCredentials(sb, principal);
        sb.append('&').append(PARAM_GAME_NAME).append('=').append(gameDescriptor.getGameName());
        return sb.toString();
    }

    private String getCrashUrl()
    {
        // Credentials are added only when logged in; otherwise the crash URL has no query at all.
        StringBuilder urlString = new StringBuilder(baseUrl);
        urlString.append(CRASH_SUFFIX);
        if (loginManager.isLoggedIn())
        {
            appendCredentials(urlString, loginManager.getPrincipal());
        }
        return urlString.toString();
    }

    public SoftwareVersion getVersion()
    {
        return version;
    }
}
