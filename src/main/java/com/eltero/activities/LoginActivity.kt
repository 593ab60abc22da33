/*
 * Runs the login screen, which always ends with a result for its caller: RESULT_OK after a login
 * and RESULT_CANCELED when the user skips. A username and password go to UserRepository.login with
 * a callback. An external provider first shows a notice, then fetches the provider links from
 * LoginRepository and loads the matching one in a WebView dialog. The token arrives either in the
 * URL of a page that dialog finishes loading or in the data of the intent that started the
 * activity. Both paths pass the access_token and expires_in values through createAuthToken into
 * completeExternalLogin. Each request shows the shared progressDialog, and its callbacks hide it.
 */
package com.eltero.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.LoginEvent
import com.eltero.callbacks.Callback
import com.eltero.camper.R
import com.eltero.data.LoginRepository
import com.eltero.data.ScheduleRepository
import com.eltero.data.UserRepository
import com.eltero.model.AuthToken
import com.eltero.model.Link
import com.eltero.util.PreferenceStore
import io.util.extensions.toast
import java.util.Calendar

/**
 * Each access runs findViewById again, so the view is looked up every time rather than cached.
 */
private val Activity.login_username: EditText get() = findViewById(R.id.login_username)
private val Activity.login_password: EditText get() = findViewById(R.id.login_password)

class LoginActivity : AppCompatActivity() {

    companion object {
        val TAG = LoginActivity::class.java.name
    }

    private var progressDialog: ProgressDialog? = null

    // The layout is set before any token handling, so the toast and views that token handling may
    // use already have their content.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // A non-null data URI means the activity was opened from a link, which is read for a token
        // at once and can finish the activity before the user sees the form.
        if (intent.data != null) {
            extractTokenFromIntent(intent)
        }
        PreferenceStore.instance("user_profile")
    }

    // Bound to a view by its View parameter; v is not read.
    fun login(v: View) {
        // The outer test checks only for empty text. Each field then gets its own error, so both
        // show when both are empty.
        if (login_username.text.toString().length == 0
                || login_password.text.toString().length == 0) {
            if (login_username.text.toString().isBlank()) {
                login_username.error = "Invalid username."
            }
            if (login_password.text.toString().isBlank()) {
                login_password.error = "Invalid password."
            }

        } else {
            // The dialog is shown before the request, and both callbacks hide it.
            showProgressDialog()
            UserRepository.getInstance().login(login_username.text.toString(),
                    login_password.text.toString(),
                    object : Callback<String> {
                        override fun onSuccess(response: String) {
                            hideProgressDialog()

                            Answers.getInstance().logLogin(LoginEvent()
                                    .putMethod("InternalLogin")
                                    .putSuccess(true))

                            ScheduleRepository.getInstance().resetScheduleCache(this@LoginActivity)


                            // RESULT_OK is set before finish so that the caller receives it.
                            setResult(Activity.RESULT_OK)
                            finish()

                        }

                        // The user sees only a generic message; the server's text goes to the log
                        // alone.
                        override fun onError(errorMsg: String) {
                            hideProgressDialog()
                            val msg = "onErrorResponse: $errorMsg"
                            Log.e(javaClass.name, msg)
                            this@LoginActivity.toast(R.string.login_error)
                        }
                    },
                    this@LoginActivity
            )

        }
    }


    fun loginTwitter(v: View) {
        showLoginNotice("Twitter")
    }

    fun loginMicrosoft(v: View) {
        showLoginNotice("Microsoft")
    }

    fun loginGitHub(v: View) {
        showLoginNotice("Github")
    }

    // Skipping records the choice in UserRepository and returns RESULT_CANCELED, which sets it
    // apart from a real login.
    fun skipLogin(v: View) {
        //Skip Login
        Log.d(LoginActivity::class.java.name, "isSkipLogin()");
        UserRepository.getInstance().setSkipLogin()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }


    // OK goes on to requestExternalLogin with the same name. The other button opens the site in a
    // browser instead, and no request is made.
    private fun showLoginNotice(providerName: String) {
        AlertDialog.Builder(this)
                .setTitle("Login Notice")
                .setMessage("Please note: you must already be registered on EventSite.example and have your " + providerName + " account linked in order to log-in.")
                .setPositiveButton(android.R.string.ok, { dialog, which -> requestExternalLogin(providerName) })
                .setNegativeButton("Take me to the website!", { dialog, which -> openWebIntent("https://www.eventsite.example/Account/Login") })
                .show()
    }

    private fun requestExternalLogin(providerName: String) {
        showProgressDialog()
        // Only a provider name containing "google" in any case changes the endpoint; every other
        // provider asks "/".
        var endpoint = "/"
        if (providerName.contains("google", true)) {
            endpoint = "/api3/account/mobileloginredirect"
        }
        LoginRepository.getInstance().getExternalLogins(this, endpoint, object : Callback<List<Link>> {
            override fun onSuccess(externalLogins: List<Link>) {
                hideProgressDialog()

                // Links are matched by case-insensitive substring, so "Github" matches a url
                // containing "github" in any case. The loop does not stop after the first match.
                for (externalLogin in externalLogins) {
                    if (externalLogin.url!!.contains("google", true)
                            && providerName.contains("google", true)) {
                        openWebIntent("https://www.eventsite.example/" + externalLogin.url)
                        return
                    }

                    if (externalLogin.url!!.contains(providerName, true) ) {
                        val dialog = Dialog(this@LoginActivity)
                        // Android requires requestWindowFeature before setContentView, so these
                        // two calls must stay in this order.
                        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON)
                        dialog.setContentView(R.layout.login_webview)
                        dialog.setTitle("")
                        dialog.setCancelable(true)

                        val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_bar)
                        val webView = dialog.findViewById<WebView>(R.id.web_view)!!

                        Log.d(LoginActivity::class.java.name, "Loading webView")
                        // The cache and history are cleared before loading, so pages from an
                        // earlier attempt are not reused.
                        webView.clearCache(true)
                        webView.clearHistory()
                        webView.settings.javaScriptEnabled = true
                        webView.settings.javaScriptCanOpenWindowsAutomatically = true

                        Log.d(LoginActivity::class.java.name, "Loading URL: " + "https://www.eventsite.example" + externalLogin.url)
                        webView.loadUrl("https://www.eventsite.example" + externalLogin.url)
                        // The client is set on the next statement after loadUrl, and every page
                        // that then finishes in the dialog, including redirects, is passed to
                        // parseTokenFromUrl.
                        webView.setWebViewClient(object : WebViewClient() {
                            override fun onPageFinished(view: WebView, url: String) {
                                super.onPageFinished(view, url)

                                if (progressBar != null) {
                                    progressBar.visibility = View.GONE
                                }

                                parseTokenFromUrl(url)
                                // A completed login finishes the activity, and the dialog goes with it.
                                if (isFinishing) dialog.dismiss()
                            }

                        })
                        // The left icon can only be set once the dialog is showing. Any exception
                        // from either call is swallowed, and login goes on without the dialog.
                        try {
                            dialog.show()
                            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon)
                        } catch (e: Exception) { // Ignore.
                        }


                    }
                }
            }

            override fun onError(err: String) {
                val msg = "onErrorResponse(): " + err
                Log.e(javaClass.name, msg)
                hideProgressDialog()
                this@LoginActivity.toast(R.string.generic_error)
            }
        })

    }

    // A null or blank url is ignored without any message.
    private fun openWebIntent(url: String?) {

        if (url != null && !url.isBlank()) {
            Log.d(javaClass.name, "Starting web intent. " + url)
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
    }


    private fun extractTokenFromIntent(intent: Intent) {

        val uri = intent.data
        Log.d(javaClass.name, "getTokenFromIntent()")

        // substringAfter returns the whole string when the key is missing, and substringBefore
        // returns all of it when no "&" follows. For "…access_token=abc&expires_in=3600", token is
        // "abc" and expiresInString is "3600".
        var token = uri.toString().substringAfter("access_token=").substringBefore("&")

        var expiresInString = uri.toString().substringAfter("expires_in=").substringBefore("&")

        // A link without a number of seconds (such as an error link) logs nobody in, and the
        // login screen stays.
        try {
            completeExternalLogin(createAuthToken(token, expiresInString.toInt()))
        } catch (nfe: NumberFormatException) {
            Log.e(javaClass.name, "Exception while parsing token from link: " + nfe.message, nfe)
            toast(R.string.generic_error)
        }

    }
    // The expiry is absolute: the current time plus the given seconds, in epoch milliseconds. For
    // example, 3600 gives a time one hour from now.
    private fun createAuthToken(tokenExtracted: String?, expiresInExtracted: Int): AuthToken {

        val now = Calendar.getInstance()
        now.add(Calendar.SECOND, expiresInExtracted)

        val token = AuthToken()
        token.accessToken = tokenExtracted
        token.expirationTime = now.time.time
        Log.d(javaClass.name, "createAuthToken: " + token)
        return token
    }

    private fun completeExternalLogin(token: AuthToken) {

        // The token is saved before the cache reset and before MainActivity starts, so both run
        // after it is stored.
        UserRepository.saveAuthToken(token)

        Answers.getInstance().logLogin(LoginEvent()
                .putMethod("ExternalLogin")
                .putSuccess(true))

        var scheduleRepository = ScheduleRepository.getInstance()
        scheduleRepository.resetScheduleCache(this@LoginActivity)

        setResult(Activity.RESULT_OK)
        // MainActivity is started as well as the result being set, so an external login ends on
        // the main screen whatever started this activity.
        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
        finish()

    }


    private fun parseTokenFromUrl(url: String) {

        // The token comes in the fragment; turn it into a query so the URL parses cleanly
        val prefix = "/#"
        val urlParsed = Uri.parse(url.replace(prefix.toRegex(), "?"))

        val host = urlParsed.host
        // Pages on any host without "eventsite" in its name, such as the provider's own pages, are
        // passed over, and the dialog stays open.
        if (host.contains("eventsite", true)) {
            Log.d(TAG, "Parsing URL for token")

            // On an error fragment the activity stays, and the dialog is left open.
            if (url.contains("#error")) {
                Toast.makeText(this, "Error logging in", Toast.LENGTH_SHORT).show()
                return
            }

            // The token values are read from the raw url, not from urlParsed.
            try {
                completeExternalLogin(createAuthToken(
                        url.substringAfter("access_token=").substringBefore("&"),
                        url.substringAfter("expires_in=").substringBefore("&").toInt()))

            } catch (nfe: NumberFormatException) {
                val msg = "Exception while parsing token from URI: " + nfe.message
                Log.e(javaClass.name, msg, nfe)
                toast(R.string.generic_error);
                // Unlike extractTokenFromIntent, a parse failure here also closes the activity.
                finish()

            }

        }

    }

    private fun showProgressDialog() {
        // Each call makes a new dialog and overwrites the field, so hideProgressDialog dismisses
        // only the latest one.
        progressDialog = ProgressDialog(this)
        // The user can cancel the spinner, but the request it stands for keeps running.
        progressDialog!!.setCancelable(true)
        progressDialog!!.setMessage("Logging in...")
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog!!.setProgress(0)
        progressDialog!!.show()

    }

    // Calling this when nothing was shown does nothing.
    private fun hideProgressDialog() {
        Log.d(javaClass.name, "Hiding progress dialog.")
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }

    }


}
