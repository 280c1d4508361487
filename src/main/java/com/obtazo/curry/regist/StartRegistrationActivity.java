/*
 * Drives the first-run registration screen, where Facebook, Google, email or, outside release
 * builds, a developer phone-number path each produce a profile. Each creator wires its own button
 * and hands any non-null profile to a shared listener, which this activity points at
 * beginProfileCreatedFlow. That flow restores data, marks registration finished, opens the
 * preferred-country picker, and then closes the activity with RESULT_OK or RESULT_CANCELED.
 * Callers learn the outcome through the future that start returns.
 */
package com.obtazo.curry.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.IntroActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.ILifecycleListener;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.lifecycle.LifecycleListenerAdapter;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.TOSStringUtil;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Completer;
import com.obtazo.future.Consumer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import org.apache.commons.lang3.StringUtils;

public class StartRegistrationActivity extends AbstractRegistActivity {


	// return whether the registration has been finished
	public static IFuture<Boolean> start( IManagedActivity managedActivity){
		// Logs the start of registration before the activity is launched, so it is counted even if
		// the launch result never arrives.
		AnalyticsServices.getInstance().beginRegistrationCurry();

		Intent startActivityIntent = new Intent(managedActivity.asActivity(), StartRegistrationActivity.class);
		// Converts only RESULT_OK to true; any other code, including a plain cancel, resolves the
		// future to false.
		return new ActivityFutureResult.Builder<Boolean>()
				.withManagedActivity(managedActivity)
				.withConverter( (resultCode, data) -> resultCode == Activity.RESULT_OK)
				.build(startActivityIntent);
	}


	@Override
	protected void onNotLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_start_registration);

		Button fbLoginBtn = (Button)findViewById(R.id.fbLoginBtn);
		FacebookProfileCreator facebookProfileCreator = new FacebookProfileCreator(this, fbLoginBtn);

		SignInButton googleSignInBtn = (SignInButton)findViewById(R.id.googleSignInBtn);
		GoogleProfileCreator googleProfileCreator = new GoogleProfileCreator(this, googleSignInBtn);

		Button emailRegisterBtn = (Button)findViewById(R.id.emailRegisterBtn);
		EmailProfileCreator emailProfileCreator = new EmailProfileCreator(this, emailRegisterBtn);

		// Inside this branch the developer creator is built and given a listener; in a release
		// build no developer creator exists, so that path never reports a profile.
		if (!BuildConfig.SIGNED_AS_RELEASE) {
			Button developerRegisterBtn = (Button) findViewById(R.id.developerRegisterBtn);
			DeveloperProfileCreator developerProfileCreator = new DeveloperProfileCreator(this, developerRegisterBtn);

			developerProfileCreator.setOnCreatedListener(profileDto -> beginProfileCreatedFlow(profileDto));
		}

		TextView tosDescriptionTextView = (TextView)findViewById(R.id.tos_description);
		CharSequence tosFullString = TOSStringUtil.getTosFullString(this);
		tosDescriptionTextView.setText(tosFullString);

		// Without LinkMovementMethod the links inside the terms text would be shown but not
		// clickable.
		tosDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

		facebookProfileCreator.setOnCreatedListener( profileDto -> beginProfileCreatedFlow(profileDto));
		googleProfileCreator.setOnCreatedListener( profileDto -> beginProfileCreatedFlow(profileDto));
		emailProfileCreator.setOnCreatedListener( profileDto -> beginProfileCreatedFlow(profileDto));

		// Launched after all listeners are wired, so the intro appears above this screen and the
		// user returns here when it closes.
		startActivity(new Intent(this, IntroActivity.class));
	}

	/**
	 * Chains restore, finish-registration and country selection. Example: a null profile skips
	 * restore and the country picker, yields false, and finishes with RESULT_CANCELED; a restored
	 * profile followed by a true from PreferCountryActivity finishes with RESULT_OK.
	 */
	final IFuture<Void> beginProfileCreatedFlow(ProfileDto profileDto)
	{
		IFuture<ProfileDto> future;
		if (profileDto != null) {
			future = restoreData(profileDto);
		} else {
			future = Futures.value(null);
		}

		return future.map( profile -> {
				if (profile != null) {
					// Registration is marked finished only after restore returned a profile, so a
					// failed restore leaves it unfinished.
					CurryManagers.registrationDaemon.finishRegistration();
				}
				return profile;
			})
				.flatMap( profile -> {
					IFuture<Boolean> future2 = null;
					if (profile != null) {
						AnalyticsServices.getInstance().firstSelectCountry();
						future2 = PreferCountryActivity.start(this, true);
					} else {
						future2 = Futures.value(false);
					}
					return future2;
				})
				.consume(isSuccess ->
					finishWithResult(isSuccess?RESULT_OK:RESULT_CANCELED) );
	}

	private IFuture<ProfileDto> restoreData(ProfileDto profileDto)
	{
		return RestoreDataActivity.start(this, profileDto)
				.map( resultProfile -> {
					// A null result from RestoreDataActivity is passed on unchanged after showing
					// a dialog whose confirm button opens the system uninstall screen for this
					// app's package.
					if (resultProfile == null)
					{
						CustomAlertDialogBuilder.create(this).setTitle(R.string.need_reinstall_dialog_title)
								.setMessage(R.string.error_please_reinstall_dialog_message)
								.setPositiveButton(R.string.alert_dialog_confirm, (dialog, which) -> {
									Uri packageURI = Uri.parse("package:com.obtazo.curry");
									Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
									startActivity(uninstallIntent);
								}).show();
					}

					return resultProfile;
				});
	}

	/**
	 * Sets the result before finish() so the caller sees this code rather than the default.
	 */
	private void finishWithResult(int resultCode){
		setResult(resultCode);
		finish();
	}

	@Override
	protected void onNotLoggedResume()
	{
	}


	/**
	 * Back is swallowed so the user cannot leave registration without picking a sign-in path.
	 */
	public void onBackPressed() {
		// do nothing  to avoid app quit by press back
	}

	protected ToolBarStyle getToolBarStyle() {return ToolBarStyle.NO;}


	/**
	 * Shared base for the sign-in paths: each keeps the managed activity for launching screens and
	 * dialogs, and calls onCreatedListener with a non-null profile.
	 */
	abstract static class AbstractProfileCreator {
		protected final IManagedActivity managedActivity;
		/**
		 * Starts as a no-op, so a profile reported before setOnCreatedListener is called is
		 * dropped.
		 */
		protected Consumer<ProfileDto> onCreatedListener =  input -> {};

		public AbstractProfileCreator(IManagedActivity managedActivity) {
			this.managedActivity = managedActivity;
		}

		public void setOnCreatedListener(Consumer<ProfileDto> onProfileCreatedListener) {
			// Replaces, rather than adds to, any earlier listener; only the last one set is
			// called.
			onCreatedListener = onProfileCreatedListener;
		}

	}

	static class FacebookProfileCreator extends AbstractProfileCreator {
		private Button button;

		public FacebookProfileCreator(IManagedActivity managedActivity, final Button button) {
			super(managedActivity);
			this.button = button;

			// The callback manager must receive the activity result of the login screen, which the
			// lifecycle listener below forwards to it.
			final CallbackManager callbackManager = CallbackManager.Factory.create();

			button.setOnClickListener( view ->
					LoginManager.getInstance().logInWithReadPermissions(managedActivity.asActivity(),
							CurryManagers.facebookDaemon.getReadPermissions()));

			// Success does not carry the login result onward; create() starts a separate activity
			// that builds the profile.
			LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							FacebookProfileCreator.this.create();
						}

						@Override
						public void onCancel() {
							AnalyticsServices.getInstance().beginAuthorizeOnCancel();
						}

						@Override
						public void onError(FacebookException exception) {
							AnalyticsServices.getInstance().beginAuthorizeOnError(exception);
							CurryUIs.showToast(managedActivity.asActivity(),
									exception.getLocalizedMessage());
						}
					});

			managedActivity.registerManagedLifecycleListener(new LifecycleListenerAdapter() {
				@Override
				public void onActivityResult(ILifecycleListener lifecycleListener, int requestCode,
											 int resultCode, Intent data) {
					// Forwards the result only when the listener passed in is this adapter itself.
					if (lifecycleListener == this) {
						callbackManager.onActivityResult(requestCode, resultCode, data);
					}
				}
			});
		}

		private void create(){
			AnalyticsServices.getInstance().beginAuthorize("facebook");
			// A null profile from the Facebook screen leaves the button visible so the user can
			// try again.
			CreateProfileWithFacebookActivity.start(this.managedActivity).consume(profileDto ->
			{
				if (profileDto!= null) {
					// INVISIBLE rather than GONE keeps the button's space in the layout so the
					// rest of the screen does not shift.
					button.setVisibility(View.INVISIBLE);
					onCreatedListener.accept(profileDto);
				}
			});
		}
	}

	static class GoogleProfileCreator extends AbstractProfileCreator {
		private final GoogleApiClient googleApiClient;

		public GoogleProfileCreator(IManagedActivity managedActivity, final SignInButton signInButton) {
			super(managedActivity);

			// Request the user's ID and an ID token for the server
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
					.requestId()
                    .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
					.build();

			// The client is only built, never connected here; it is used solely to produce the
			// sign-in intent.
			googleApiClient = new GoogleApiClient.Builder( managedActivity.asActivity())
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.build();


			signInButton.setSize(SignInButton.SIZE_WIDE);
			signInButton.setScopes(gso.getScopeArray());
			signInButton.setOnClickListener( view ->
					create()
			);
		}

		private IFuture<GoogleSignInAccount> signInGoogle() {
			Intent startActivityIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
			int RC_SIGN_IN = 9001;
			// Request code 9001 tags this launch; the converter turns the returned intent into a
			// GoogleSignInResult whatever the result code.
			return new ActivityFutureResult.Builder<GoogleSignInResult>()
					.withManagedActivity(managedActivity)
					.withRequestCode(RC_SIGN_IN)
					.withConverter( (resultCode, data) -> {
						return Auth.GoogleSignInApi.getSignInResultFromIntent(data);
					})
					.build(startActivityIntent)
					.map( googleSignResult -> googleSignResult.isSuccess()
							&& googleSignResult.getSignInAccount() != null
							&& googleSignResult.getSignInAccount().getIdToken() != null ?
							googleSignResult.getSignInAccount() : null);
		}

		private void create()
		{
			AnalyticsServices.getInstance().beginAuthorize("google");
			signInGoogle().flatMap( signInAccount -> {
					IFuture<ProfileDto> future;
					if (signInAccount == null) {
						future = Futures.value(null);
					} else {
						// Dialog id 0 is shown while the server call runs and removed in
						// whenComplete, so it closes on success and on failure alike.
						managedActivity.asActivity().showDialog(0);
						// Only the ID token is sent to build the profile.
						future = CurryManagers.registrationDaemon.createProfileWithGoogle(signInAccount.getIdToken())
								.whenComplete(() -> managedActivity.asActivity().removeDialog(0));

					}
					return future;
				})
				.consume(profileDto ->
				{
					if (profileDto != null) {
						onCreatedListener.accept(profileDto);
					}
				});

		}

	}

	static class EmailProfileCreator extends AbstractProfileCreator {
		public EmailProfileCreator(IManagedActivity managedActivity,
								   Button button) {
			super(managedActivity);

			// Each tap starts a new email registration screen; a null profile from it is ignored
			// and the listener is not called.
			button.setOnClickListener(view ->
					{
						AnalyticsServices.getInstance().beginAuthorize("email");
						CreateProfileWithEmailActivity.start(managedActivity)
								.consume(profileDto ->
					                {
						                if (profileDto != null) {
							                onCreatedListener.accept(profileDto);
											}
						         });
					});
		}
	}

	static class DeveloperProfileCreator extends AbstractProfileCreator {
		public DeveloperProfileCreator(IManagedActivity managedActivity,
								   Button registerBtn) {
			super(managedActivity);

			// Debug builds show the button and bind it; the else branch hides it with GONE so it
			// takes no layout space.
			if (!BuildConfig.SIGNED_AS_RELEASE) {
				registerBtn.setVisibility(View.VISIBLE);
				registerBtn.setOnClickListener(view ->  create());
			} else {
				registerBtn.setVisibility(View.GONE);
			}
		}


		private void create()
		{
			// A null or empty number from the dialog skips the server call and leads to no
			// listener call.
			inputDebugPhoneNumber().flatMap( debugPhoneNumber -> {
					IFuture<ProfileDto> future;
					if (debugPhoneNumber != null) {
						managedActivity.asActivity().showDialog(0);
						// The progress dialog with id 0 is removed on completion whether or not
						// the profile call succeeds.
						future = CurryManagers.registrationDaemon.createProfileWithPhoneDebug(debugPhoneNumber)
								.whenComplete(()->
									managedActivity.asActivity().removeDialog(0)
								);
					} else {
						future = Futures.value(null);
					}
					return future;
			})
			.consume(profileDto -> {
					if (profileDto != null) {
						onCreatedListener.accept(profileDto);
					}
				});
		}

		private IFuture<String> inputDebugPhoneNumber(){
			Activity context = managedActivity.asActivity();
			// The completer bridges the dialog's button callbacks to a future, and is completed
			// once by whichever button is pressed.
			Completer<String> completer = Futures.createCompleter();
			AlertDialog editTextConfirmDialog = CustomAlertDialogBuilder.createWithEdit(context)
					.setTitle("Register developer debug account")
					.setEditTextHint("1234")
					.setMessage("Enter 4 numbers to identify you")
					.setPositiveButton(R.string.confirm, (dialog, id) -> {
						EditText edit = (EditText) ((AlertDialog) dialog).findViewById(R.id.editText);
						// Empty text is reported as null, the same as pressing cancel, so create()
						// treats both alike.
						if (StringUtils.isNotEmpty(edit.getText())) {
							completer.complete(edit.getText().toString());
						} else {
							completer.complete(null);
						}
					})
					.setNegativeButton(R.string.cancel, (d,w) -> completer.complete(null))
					.create();
			editTextConfirmDialog.show();
			// The edit field is looked up after show() so the dialog's content is in place; its
			// phone input type brings up a numeric keypad.
			EditText et = (EditText) editTextConfirmDialog.findViewById(R.id.editText);
			et.setInputType(InputType.TYPE_CLASS_PHONE);

			return completer.getFuture();
		}
	}


}
