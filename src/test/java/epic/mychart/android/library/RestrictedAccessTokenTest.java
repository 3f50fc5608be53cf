/*
 * Runs the restricted-access token through a full round trip with the authentication component
 * API. After a password sign-in it creates a PreloginCovidStatus token and checks the device copy
 * against the server's account record. It then clears the session, signs in with the token alone,
 * removes the token and waits for the server record to empty. Each asynchronous listener writes
 * into an AtomicReference that idleUntil polls, so the steps run strictly one after another.
 */
package epic.mychart.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessTokenImpl;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.utilities.SessionStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A restricted-access token created for the signed-in user, kept on the device and used to sign in without a password, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestrictedAccessTokenTest extends PortalSignIn {
    @Test
    public void tokenIsCreatedStoredAndSignsInWithoutAPassword() throws Exception {
        signIn("jdoe", "Sunny-Day-42");
        IAuthenticationComponentAPI auth = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // Success is recorded as an empty string and failure as the error message. A failed create
        // therefore shows its message in the assertEquals below instead of hanging the wait.
        // String.valueOf turns a null message into "null", so even then the wait ends.
        AtomicReference<String> created = new AtomicReference<>();
        auth.createRestrictedAccessToken(app, SessionStore.getUserContext(), RestrictedAccessTokenType.PreloginCovidStatus, "jdoe",
                new IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener() {
                    @Override
                    public void onSuccess() {
                        created.set("");
                    }

                    @Override
                    public void onError(String errorMessage) {
                        created.set(String.valueOf(errorMessage));
                    }
                });
        idleUntil(() -> created.get() != null);
        assertEquals("", created.get());
        // The cast needs the component to return a RestrictedAccessTokenImpl, which is the type
        // that exposes the username and the token value.
        RestrictedAccessTokenImpl token = (RestrictedAccessTokenImpl) auth.getRestrictedAccessToken(RestrictedAccessTokenType.PreloginCovidStatus);
        assertEquals("jdoe", token.getUsername());
        assertTrue(auth.hasRestrictedAccessToken(RestrictedAccessTokenType.PreloginCovidStatus, "ZNR"));
        // The device's token value must equal the Token of the first entry in the account's
        // restrictedTokens array on the server, so both sides hold the same value.
        assertEquals(token.getTokenValue(), account("jdoe").getAsJsonArray("restrictedTokens").get(0).getAsJsonObject().get("Token").getAsString());

        // Clearing the stored session first means the login below cannot reuse the password
        // session, so a success can come only from the token.
        SessionStore.clear();
        AtomicReference<PatientContext> session = new AtomicReference<>();
        auth.loginWithRestrictedAccessToken(app, RestrictedAccessTokenType.PreloginCovidStatus, phonebook().get(0), null,
                new IAuthenticationComponentAPI.IRestrictedAccessTokenLoginListener() {
                    @Override
                    public void onLogin(PatientContext patientContext) {
                        session.set(patientContext);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // An error is turned into an AssertionError instead of being ignored.
                        throw new AssertionError(errorMessage);
                    }
                });
        idleUntil(() -> session.get() != null);

        // The token login yields a patient context for the user, yet SessionStore still holds no
        // user. This shows the restricted session is kept apart from the normal one.
        assertEquals("WPR-100", session.get().getUser().getIdentifier());
        assertTrue(auth.hasCurrentRestrictedAccessSession());
        assertNull(SessionStore.getUser());
        auth.removeRestrictedAccessToken(session.get(), RestrictedAccessTokenType.PreloginCovidStatus, true);
        // Removal completes asynchronously, so the server record is polled until its token array
        // is empty.
        idleUntil(() -> account("jdoe").getAsJsonArray("restrictedTokens").size() == 0);
        assertEquals(0, account("jdoe").getAsJsonArray("restrictedTokens").size());
    }
}
