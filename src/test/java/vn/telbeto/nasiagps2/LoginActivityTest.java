/*
 * Exercises LoginActivity through its form. logIn fills the fields, picks the service position in
 * the spinner and clicks the button. The tests then read the intent the activity started, its
 * toast and its saved preferences.
 */
package vn.telbeto.nasiagps2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static LoginActivity logIn(String username, String password, int domain) {
        // With no saved login, the activity builds its form instead of opening the map at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        ((Spinner) login.findViewById(R.id.spDomain)).setSelection(domain);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void logInOpensTheMapAndASavedLoginOpensItAtOnce() {
        LoginActivity login = logIn("demo", "123456", 2);
        Intent map = shadowOf(login).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("demo", map.getStringExtra("user"));
        assertEquals("123456", map.getStringExtra("pass"));
        assertEquals("2", map.getStringExtra("domain"));
        assertTrue(login.isFinishing());

        // A second activity, given no input, finds the login saved by the first and opens the map
        // itself, keeping service "2".
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent again = shadowOf(next).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("demo", again.getStringExtra("user"));
        assertEquals("2", again.getStringExtra("domain"));
        assertTrue(next.isFinishing());
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        LoginActivity login = logIn("demo", "", 0);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("Bạn chưa nhập tên đăng nhập hoặc mật khẩu!", ShadowToast.getTextOfLatestToast());
        // The refusal returns before the preferences editor is used, so no user name is stored.
        assertFalse(login.getSharedPreferences(MapsActivity.PREFS_NAME, 0).contains("username"));
    }
}
