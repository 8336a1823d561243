// Stands in for the device's Google account behind Credential Manager (Robolectric's system credential service never
// answers): with that service marked absent and this class registered as the app's credential provider, it answers the sign-in request with a Google id token (an unsigned
// JWT carrying the account's email and name, which the backend stand-in reads), or "no account" when none is set.
package stubs.host

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class GoogleAccountStandIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    companion object {
        /** The account on the "phone": email to name; null means no Google account. */
        @Volatile var account: Pair<String, String>? = null

        /** Puts [email] on the phone (null removes it) and makes Credential Manager ask this provider. */
        fun install(context: Context, email: String?, name: String = "Google User") {
            account = email?.let { it to name }
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            val provider = GoogleAccountStandIn::class.java.name
            info.services = arrayOf(ServiceInfo().apply {
                packageName = context.packageName
                applicationInfo = info.applicationInfo
                this.name = provider
                metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", provider) }
            })
        }

        private fun b64(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())
    }

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val (email, name) = account ?: return executor.execute { callback.onError(NoCredentialException()) }
        val token = b64("""{"alg":"none"}""") + "." + b64("""{"email":"$email","name":"$name","email_verified":true}""") + ".sig"
        val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).setDisplayName(name).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}
