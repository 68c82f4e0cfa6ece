/*
 * Entry screen that either skips straight to MapsActivity with a saved login or collects a user
 * name, a password and a service index. It stores them in the preferences file named by
 * MapsActivity.PREFS_NAME and then opens the map. Both paths end in openMap, which passes the
 * three values as extras and finishes this activity.
 */
package vn.telbeto.nasiagps2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * The app's start: takes user name, password and service (0 track.example, 1 cab.fleet.example,
 * 2 monitor.fleet.example), saves them and opens MapsActivity. A saved login opens it at once.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText txtUsername, txtPassword;
    private Spinner spDomain;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences(MapsActivity.PREFS_NAME, 0);
        String username = settings.getString("username", "");
        String password = settings.getString("password", "");
        // matches("") is true only for the empty string, so both saved values must be non-empty; a
        // logout that blanks the user name therefore brings the form back. A missing domain falls
        // back to "0". Returning here skips setContentView, so the form is never built.
        if (!username.matches("") && !password.matches("")) {
            openMap(username, password, settings.getString("domain", "0"));
            return;
        }

        setContentView(R.layout.activity_login);
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        spDomain = findViewById(R.id.spDomain);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = txtUsername.getText().toString();
                String password = txtPassword.getText().toString();
                if (username.matches("") || password.matches("")) {
                    Toast.makeText(LoginActivity.this, "Bạn chưa nhập tên đăng nhập hoặc mật khẩu!", Toast.LENGTH_LONG).show();
                    return;
                }
                // The service is stored as the spinner position in text form; for example, the
                // third entry becomes "2".
                String domain = String.valueOf(spDomain.getSelectedItemPosition());
                SharedPreferences.Editor editor = getSharedPreferences(MapsActivity.PREFS_NAME, 0).edit();
                editor.putString("username", username);
                editor.putString("password", password);
                editor.putString("domain", domain);
                // commit writes synchronously, so the login is saved before openMap finishes this
                // activity. An empty field returns before this editor is touched, so nothing is
                // saved in that case.
                editor.commit();
                openMap(username, password, domain);
            }
        });
    }

    private void openMap(String username, String password, String domain) {
        Intent i = new Intent(LoginActivity.this, MapsActivity.class);
        i.putExtra("user", username);
        i.putExtra("pass", password);
        i.putExtra("domain", domain);
        startActivity(i);
        // finish removes the login screen from the back stack, so Back from the map does not
        // return here.
        finish();
    }
}
