/*
 * Waits only for GetInstall. Storing the install data comes before the choice of the next screen,
 * so both destinations find it saved.
 */
package app.brarizo.Ui.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Models.Install.User;
import app.brarizo.R;
import app.brarizo.WebService.model.response.InstallResponse;

/**
 * The launcher: loads the install data (categories, countries, pages) and stores it for the other
 * screens, then opens Home for a stored user and the login screen for anyone else.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_splash);
        new ConnectionManager(this).GetInstall(response -> {
            // The response body is cast to InstallResponse, and its data field is what gets
            // stored.
            InstallPreference.SaveInstall(this, ((InstallResponse) response.body()).data);
            User user = PreferenceUser.User(this);
            // A stored user skips the login screen entirely.
            if (user != null) {
                PreferenceUser.GoToActivityMain(this, user);
            } else {
                Intent intent = new Intent(this, UserActionActivity.class);
                // The localized Login string goes under "actionIntent" to UserActionActivity.
                intent.putExtra("actionIntent", getString(R.string.Login));
                startActivity(intent);
                // Finishing removes the splash from the back stack on the login path.
                finish();
            }
        });
    }
}
