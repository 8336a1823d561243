/*
 * Obtains a Google ID token from the Credential Manager account picker and turns the expected
 * outcomes into a Result: the token string on success, or a failure carrying text to show the
 * user. googleSignIn then passes that Result to the view model. A token goes to googleCustomer and
 * a failure message goes to googleError. No state is kept between calls, because each call builds
 * a new request and a new CredentialManager.
 */
package com.solbenor.android.ui.auth

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

// Diálogo nativo de Credential Manager para elegir una cuenta de Google; devuelve el idToken.
// Web Client ID (aud del idToken).
private const val GOOGLE_WEB_CLIENT_ID =
        "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"

suspend fun requestGoogleIdToken(context: Context): Result<String> {
    val serverClientId = GOOGLE_WEB_CLIENT_ID
    // A blank client ID fails at once, so no picker is shown.
    if (serverClientId.isBlank()) {
        return Result.failure(Exception("Google sign-in is not set up in this app yet."))
    }

    val option = GetSignInWithGoogleOption.Builder(serverClientId)
        .build()

    val request = GetCredentialRequest.Builder()
        .addCredentialOption(option)
        .build()

    val credentialManager = CredentialManager.create(context)
    return try {
        // getCredential suspends until the user picks an account or the request throws a
        // GetCredentialException.
        val result = credentialManager.getCredential(context, request)
        val credential = result.credential
        // Only a CustomCredential of the Google ID-token type is parsed with createFrom. Any other
        // credential becomes a failure, not a token.
        if (
            credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            Result.success(GoogleIdTokenCredential.createFrom(credential.data).idToken)
        } else {
            Result.failure(Exception("Google sign-in did not return an account."))
        }
    } catch (_: GetCredentialCancellationException) {
        Result.failure(Exception("Sign-in cancelled."))
    } catch (_: NoCredentialException) {
        Result.failure(
            Exception("No Google account found on this phone. Add one in Settings and try again."),
        )
    } catch (e: GetCredentialException) {
        // Uses fixed text when the platform exception has no message.
        Result.failure(Exception(e.message ?: "Google sign-in failed."))
    }
}

/** Customer Google sign-in: picker, then the backend exchange, or the picker's failure text. */
suspend fun googleSignIn(context: Context, viewModel: AuthViewModel) = requestGoogleIdToken(context)
    .fold(viewModel::googleCustomer) { viewModel.googleError(it.message ?: "Google sign-in failed.") }
