package app.brarizo.Ui.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.R;
import app.brarizo.WebService.model.response.InstallResponse;

/**
 * The launcher: loads the install data (categories, countries, pages) and stores it for the other
 * screens.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new ConnectionManager(this).GetInstall(response ->
                InstallPreference.SaveInstall(this, ((InstallResponse) response.body()).data));
    }
}
