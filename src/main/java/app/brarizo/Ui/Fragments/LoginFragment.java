/*
 * Builds the sign-in screen, checks both fields, and sends a User holding the normalised mobile,
 * the password and the app language through ConnectionManager.createLogin. On the reply, a partner
 * account is saved as JSON under "userJson" and Home opens with it; any other account type gets an
 * error dialog and stays on this screen. The register link opens RegisterFragment after handing a
 * fresh LoginFragment to setFragmentToBack. The visitor link opens Home with no user.
 */
package app.brarizo.Ui.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Manager.AppPreferences;
import app.brarizo.Manager.ConnectionManager;
import app.brarizo.Manager.DialogManager;
import app.brarizo.Manager.RootManager;
import app.brarizo.Models.Install.User;
import app.brarizo.R;
import app.brarizo.Ui.Activities.UserActionActivity;
import app.brarizo.WebService.model.response.LoginResponse;

/**
 * Signs a partner in with mobile and password; links to registration and to Home as a visitor.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    private EditText editTextMobile, editTextPassword;
    private ConnectionManager connectionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Created from the host activity here; login() relies on it already being set.
        connectionManager = new ConnectionManager(getActivity());
        ((UserActionActivity) getActivity()).SetStyleWhite(true);
        editTextMobile = view.findViewById(R.id.editTextMobile);
        editTextPassword = view.findViewById(R.id.editTextPassword);
        view.findViewById(R.id.btnAction).setOnClickListener(this);
        view.findViewById(R.id.text_register).setOnClickListener(this);
        view.findViewById(R.id.text_visitor).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAction:
                login();
                break;
            case R.id.text_register:
                ((UserActionActivity) getActivity()).setFragmentToBack(new LoginFragment());
                ((UserActionActivity) getActivity()).openFragment(new RegisterFragment());
                break;
            case R.id.text_visitor:
                PreferenceUser.GoToActivityMain(getActivity(), null);
                break;
        }
    }

    private void login() {
        String mobile = editTextMobile.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        // Old errors are cleared first, so only the field that fails this attempt shows one.
        editTextMobile.setError(null);
        editTextPassword.setError(null);
        // Checks stop at the first empty field, so at most one error shows and focus moves there.
        // Spaces alone count as empty because both values were trimmed.
        if (TextUtils.isEmpty(mobile)) {
            editTextMobile.setError(getString(R.string.required_field));
            editTextMobile.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            editTextPassword.setError(getString(R.string.required_field));
            editTextPassword.requestFocus();
        } else {
            // Accounts hold the number as registration sends it: "966" and the number without
            // its leading 0.
            if (mobile.startsWith("0")) {
                // Only one leading 0 is dropped. Example: "0551112222" becomes "551112222" and is
                // sent as "966551112222", while "551112222" is sent unchanged after the prefix.
                mobile = mobile.substring(1);
            }
            User user = new User(null, null, "966" + mobile, password, AppLanguage.getLanguage(getActivity()), null);
            connectionManager.createLogin(user, response -> {
                User account = ((LoginResponse) response.body()).getUser();
                // As at registration, only partner accounts are let in.
                if (account.getType() == RootManager.UserTypesPartner) {
                    // The account is written under "userJson" before Home opens, so it is already
                    // stored when Home starts.
                    AppPreferences.saveString(getActivity(), "userJson", new Gson().toJson(account));
                    PreferenceUser.GoToActivityMain(getActivity(), account);
                } else {
                    DialogManager.showCustomErrorDialog(getActivity(), getString(R.string.info), getString(R.string.use_app_user_to_login));
                }
            });
        }
    }
}
