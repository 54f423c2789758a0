/*
 * Login screen offering three routes: email and password, Facebook, and Google. Each route ends in
 * loginResponse. loginResponse saves the user, fetches the Firebase device token, registers that
 * token with the backend, and then opens MainActivity or PhoneAuthActivity. For Google, a sign-in
 * intent returns to onActivityResult, RetrieveTokenTask exchanges the account email for an OAuth
 * token off the main thread, and loginWithGoogle sends that token. For Facebook, a callback is
 * registered right after the login starts, and onActivityResult forwards the result to
 * callbackManager. Every backend call lives in mCompositeDisposable, and onDestroy disposes it.
 */
package com.dalvinor.datingly.start;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.SharedPreferencesManager;
import com.dalvinor.datingly.data.entities.GoogleSignInRequest;
import com.dalvinor.datingly.data.entities.User;
import com.dalvinor.datingly.data.remote.requests.LoginRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterDeviceTokenRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterFbRequest;
import com.dalvinor.datingly.data.remote.services.auth.AuthService;
import com.dalvinor.datingly.ui.MainActivity;
import com.dalvinor.datingly.ui.forgotPassword.ForgotPasswordActivity;
import com.dalvinor.datingly.utils.DisplayMessageClass;
import com.dalvinor.datingly.utils.UtilText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;

public class LoginActivity extends AppCompatActivity {
    private Context context;
    private TextInputLayout tilEmail, tilPass;
    private TextView tvNoAccount, tvForgotPass;
    private Button btnLogin;
    private FloatingActionButton floatingFacebook, floatingGoogle;
    private LinearLayout noLoading;
    private ProgressBar loading;
    /**
     * Marks the Google sign-in result in onActivityResult; every other request code goes to the
     * Facebook callback manager.
     */
    private static final Integer RC_SIGN_IN = 400;
    private DisplayMessageClass displayMessageClass;
    /**
     * Set only inside loginFacebook, so it exists only after the Facebook button has been tapped.
     */
    CallbackManager callbackManager;
    /**
     * Holds every backend subscription so that onDestroy can cancel pending calls before their
     * callbacks touch views of a destroyed activity.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;

        loading = findViewById(R.id.loading);
        noLoading = findViewById(R.id.noLoading);
        tilEmail = findViewById(R.id.tilEmail);
        tilPass = findViewById(R.id.tilPass);
        btnLogin = findViewById(R.id.btnSignUp);
        floatingFacebook = findViewById(R.id.floatingFacebook);
        floatingGoogle = findViewById(R.id.floatingGoogle);
        tvNoAccount = findViewById(R.id.tvNoAccount);
        tvForgotPass = findViewById(R.id.tvForgotPass);


        // Asks for an ID token and a server auth code for the server client id, plus the profile
        // and email scopes. The false argument does not force a refresh token on each sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.PROFILE), new Scope(Scopes.EMAIL))
                .requestIdToken(getString(R.string.server_client_id))
                .requestServerAuthCode(getString(R.string.server_client_id), false)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        UtilText.passToBold(tvNoAccount, getString(R.string.sign_up));

        //displays messages throughout the app
        displayMessageClass = new DisplayMessageClass(findViewById(R.id.mLayoutContainer), getResources().getColor(R.color.colorPink));

        // Reads both fields at tap time and sends them as entered, with no local validation; the
        // server decides whether they are valid.
        btnLogin.setOnClickListener(v -> loginUser(tilEmail.getEditText().getText().toString(), tilPass.getEditText().getText().toString()));

        floatingFacebook.setOnClickListener(v -> {
            // The Facebook login activity starts first and loginFacebook registers the callback
            // right after, on the same thread. This works because the result only comes back later
            // through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            loginFacebook();
        });

        floatingGoogle.setOnClickListener(v -> onClickContinueGoogle());

        tvForgotPass.setOnClickListener(v -> onClickForgotPassword());

        tvNoAccount.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
            startActivity(intent);
        });
    }

    private void onClickForgotPassword() {
        Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    void onClickContinueGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void loginFacebook() {
        // Every tap creates a fresh manager and replaces the last one, so onActivityResult always
        // forwards to the newest registration.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Both values come from the current access token, which the successful login has
                // just set.
                String userId = AccessToken.getCurrentAccessToken().getUserId();
                String fbToken = AccessToken.getCurrentAccessToken().getToken();
                // The Graph "me" request only checks for an email. If the email field is absent,
                // getString throws a JSONException, so such a profile ends in the catch block and
                // is never registered.
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                    Log.v("LoginActivity Response ", response.toString());

                    try {
                        String email = object.getString("email");
                        Log.v("Email = ", " " + email);
                        if (email != null) {
                            facebookRegisterProcess(userId, fbToken);
                        } else {
                            Toast.makeText(context, "Error email", Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
                // Asks the Graph API for these profile fields, though only email is read in the
                // callback.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender, birthday");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                displayMessageClass.displayShortMessage("Error");

            }
        });
    }

    /**
     * Shows the spinner and hides the form until the request finishes.
     */
    private void loginUser(String email, String password) {
        loading.setVisibility(View.VISIBLE);
        noLoading.setVisibility(View.GONE);
        //creates an object of the login request
        LoginRequest data = new LoginRequest(email, password);
        //posts the request and subscribes to the response
        mCompositeDisposable.add(AuthService.getClient().login(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(user -> loginResponse(null, user), throwable -> {
                    // Only failure restores the form here; on success the spinner stays up while
                    // the device token is registered and the next screen opens.
                    loading.setVisibility(View.GONE);
                    noLoading.setVisibility(View.VISIBLE);
                    loginResponse(getString(R.string.error_login), null);

                }));
        noLoading.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    public void loginWithGoogle(String accessToken) {
        noLoading.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // accessToken is null when RetrieveTokenTask hit an error, and it is still sent in the
        // request.
        GoogleSignInRequest data = new GoogleSignInRequest("EMPTY", accessToken);

        mCompositeDisposable.add(AuthService.getClient().loginWithGoogle(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(user -> {
                    noLoading.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    loginResponse(null, user);
                }, throwable -> {
                    // Shows the raw throwable message, not a localized string as the other routes
                    // do.
                    loginResponse(throwable.getMessage(), null);
                    noLoading.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }));
    }

    private void onErrorLogin(Throwable throwable) {

    }

    /**
     * Registers or logs in on the backend with the Facebook user id and token taken from the
     * current Facebook access token.
     */
    private void facebookRegisterProcess(String fbId, String fbToken) {
        loading.setVisibility(View.VISIBLE);
        noLoading.setVisibility(View.GONE);
        RegisterFbRequest data = new RegisterFbRequest(fbId, fbToken);

        mCompositeDisposable.add(AuthService.getClient().registerFb(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(User::new)
                .subscribe(user -> {
                            noLoading.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            loginResponse(null, user);

                        },
                        throwable -> {
                            noLoading.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            Log.d("API FACEBOOK", throwable.getMessage());
                            loginResponse(getString(R.string.error_fb), null);
                        }));
    }

    /**
     * Callers pass exactly one of error or user. On success the user is saved first, so it is
     * stored even if device-token registration then fails.
     */
    private void loginResponse(String error, User user) {
        if (error == null) {
            SharedPreferencesManager.setUser(this, user);
            if (FirebaseInstanceId.getInstance().getInstanceId() != null) {
                // The listener runs only once the instance id is ready; the rest of the login flow
                // continues inside it.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                    String deviceToken = instanceIdResult.getToken();
                    Log.d("DEVICE_TOKEN", deviceToken);

                    // Binds the Firebase device token to the user's access token and marks the
                    // platform as android.
                    RegisterDeviceTokenRequest data = new RegisterDeviceTokenRequest(user.getAccessToken(), deviceToken, "android");

                    mCompositeDisposable.add(AuthService.getClient().registerDeviceToken(data)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(response -> {
                                        noLoading.setVisibility(View.GONE);
                                        loading.setVisibility(View.VISIBLE);
                                        // Users whose phone is not verified go to
                                        // PhoneAuthActivity first and not to the main screen.
                                        Intent intent = new Intent(this, user.isPhoneVerified() ? MainActivity.class : PhoneAuthActivity.class);
                                        // NEW_TASK with CLEAR_TASK clears the back stack, so Back
                                        // from the next screen does not come back to login.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        SharedPreferencesManager.setUser(this, user);
                                        startActivity(intent);
                                    },
                                    throwable -> displayMessageClass.displayShortMessage("error register device token" + throwable.getMessage())));

                });
            }
        } else {
            displayMessageClass.displayShortMessage(error);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in is cancelled or fails; the catch only
                // prints the trace, so nothing is shown to the user.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String email = account.getEmail();
                // The account email serves as the account name for the token lookup. That lookup
                // blocks, so it runs in an AsyncTask and not on the main thread.
                new RetrieveTokenTask().execute(email);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A non-static inner class, so it keeps a reference to this activity and can call
     * loginWithGoogle when it finishes.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            String accessToken = null;
            try {
                // Asks for an OAuth access token with the profile and email scopes for this
                // account.
                accessToken = GoogleAuthUtil.getToken(LoginActivity.this, accountName, "oauth2:profile email");
            } catch (UserRecoverableAuthException e) {

            } catch (IOException e) {
                Log.e("Google Token Error", e.getMessage());
            } catch (GoogleAuthException e) {
                Log.e("Google Token Error", e.getMessage());
            }
            // Null whenever any of the three exceptions was caught.
            return accessToken;

        }

        @Override
        protected void onPostExecute(String accessToken) {
            super.onPostExecute(accessToken);
            // onPostExecute runs on the main thread, which loginWithGoogle needs because it
            // changes views right away.
            loginWithGoogle(accessToken);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels all pending backend calls first, so none of their callbacks runs after the
        // activity is gone.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

}
