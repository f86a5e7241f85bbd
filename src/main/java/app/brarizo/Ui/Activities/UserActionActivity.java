/*
 * Hosts a toolbar, a text page and a fragment container, and picks what to show by comparing the
 * "actionIntent" extra with string resources in the current language. The about, privacy and terms
 * pages take their text from the install data read through InstallPreference. Login and partner
 * profile are fragments placed with openFragment. Hosted fragments can call SetStyleWhite to
 * restyle the toolbar and setFragmentToBack to turn the next back press into a fragment swap.
 */
package app.brarizo.Ui.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dinuscxj.refresh.RecyclerRefreshLayout;

import app.brarizo.Hellper.InstallPreference;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Models.Install.InstallClass;
import app.brarizo.R;
import app.brarizo.Ui.Fragments.LoginFragment;
import app.brarizo.Ui.Fragments.ProfileParnterFragment;

/**
 * The host of the account and info screens, chosen by the "actionIntent" extra: the text of the
 * string resource naming the screen, which is also its title.
 */
public class UserActionActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbarNameTxt;
    private Fragment fragmentToBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_user_action);
        toolbar = findViewById(R.id.toolbar);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        RecyclerRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // The extra is compared with resource text after AppLanguage sets the language; a value
        // that matches no branch, or null, leaves only the toolbar title.
        String action = getIntent().getStringExtra("actionIntent");
        toolbarNameTxt.setText(action);
        InstallClass install = InstallPreference.GetInstall(this);
        if (TextUtils.equals(action, getString(R.string.Login))) {
            // Pull-to-refresh is turned off for login and the text pages; the profile branch
            // leaves it as it is.
            swipeRefreshLayout.setEnabled(false);
            openFragment(new LoginFragment());
        } else if (TextUtils.equals(action, getString(R.string.AboutApp))) {
            showPage(swipeRefreshLayout, install.getAbout());
        } else if (TextUtils.equals(action, getString(R.string.PrivacyPolicy))) {
            showPage(swipeRefreshLayout, install.getPrivacy());
        } else if (TextUtils.equals(action, getString(R.string.Termsofuse))) {
            showPage(swipeRefreshLayout, install.getTerms());
        } else if (TextUtils.equals(action, getString(R.string.ProfilePartner))
                || TextUtils.equals(action, getString(R.string.ProfileListSetting))
                || TextUtils.equals(action, getString(R.string.ShowProfilePartner))) {
            openFragment(new ProfileParnterFragment());
        }
    }

    private void showPage(RecyclerRefreshLayout swipeRefreshLayout, String text) {
        swipeRefreshLayout.setEnabled(false);
        findViewById(R.id.scroll_page).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.text_page)).setText(text);
    }

    public void openFragment(Fragment fragment) {
        // replace removes whatever fragment the container held and adds nothing to the back stack,
        // so a back press does not return to it; setFragmentToBack exists for that.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * The fragment that the next back press opens instead of closing this screen.
     */
    public void setFragmentToBack(Fragment fragment) {
        fragmentToBack = fragment;
    }

    /**
     * A white toolbar with a title in the primary colour, or (false) the primary colour with a
     * white title.
     */
    public void SetStyleWhite(boolean white) {
        int primary = ContextCompat.getColor(this, R.color.colorPrimary);
        toolbar.setBackgroundColor(white ? Color.WHITE : primary);
        toolbarNameTxt.setTextColor(white ? primary : Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        // Used once: after the swap it is cleared, so the next back press closes the screen unless
        // the new fragment sets another.
        if (fragmentToBack != null) {
            openFragment(fragmentToBack);
            fragmentToBack = null;
        } else {
            super.onBackPressed();
        }
    }
}
