// Stand-in for the dealer backend: sign-in (OTP, email OTP, Google, staff password), Google-link requests, app version, media.
package stubs.backend

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

private fun Call.signIn(kind: String, id: String?): String = store.token().also { store.sessions[it] = Session(kind, id!!) }

private fun Call.checkOtp(key: String) {
    val code = t("code") ?: t("otp")
    if (code == null || store.otps[key] != code) fail(400, "Invalid or expired OTP.")
    store.otps.remove(key)
}

private fun Call.customerLogin(c: Rec, isNew: Boolean = false) =
    obj("success" to true, "token" to signIn("customer", c.s("id")), "customer" to customerBrief(c), "newAccount" to isNew, "needsMobile" to (c.t("mobile") == null))

private fun Call.staffLogin(u: Rec) = obj("success" to true, "token" to signIn("staff", u.s("id")), "user" to userView(u))

private fun Store.customerByEmail(email: String) =
    col("customers").filter { it.s("email").equals(email, true) || it.s("googleEmail").equals(email, true) }.maxByOrNull { if (it.t("mobile") != null) 1 else 0 }

private fun Store.staffByEmail(email: String) = col("users").firstOrNull { it.s("email").equals(email, true) && it.isActive() }

/** Approves or rejects a Google-link request; approval moves the Google email onto the customer that owns the mobile, a later rejection moves it back. */
private fun Call.decideLink(id: String?, approve: Boolean): Any {
    val r = store.get("googleLinks", id, "Request")
    val wasApproved = r.s("status") == "approved"
    r.upd("status" to if (approve) "approved" else "rejected", "decidedBy" to staff?.s("id"), "decidedAt" to now())
    if (approve) {
        store.customer(r.s("matchId"))?.upd("googleEmail" to r.s("email"))
        store.customer(r.s("customerId"))?.let { c -> if (c.t("mobile") == null) c.upd("email" to null, "googleEmail" to null, "status" to "MERGED", "mergedInto" to r.s("matchId")) }
    } else if (wasApproved) {
        store.customer(r.s("matchId"))?.takeIf { it.s("googleEmail") == r.s("email") }?.upd("googleEmail" to null)
        store.customer(r.s("customerId"))?.takeIf { it.s("mergedInto") == r.s("matchId") }?.upd("email" to r.s("email"), "googleEmail" to r.s("email"), "status" to "ACTIVE", "mergedInto" to null)
    }
    return obj("success" to true, "status" to r.s("status"))
}

private fun Store.linkView(r: Rec): Any {
    val c = customer(r.s("customerId")); val m = customer(r.s("matchId"))
    val policies = m?.let { ofCustomer("policies", it).size } ?: 0
    return r.view("customer" to obj("name" to c?.s("name"), "email" to r.s("email"), "mobile" to r.s("mobileE164"), "policies" to policies),
        "match" to obj("id" to m?.s("id"), "name" to m?.s("name"), "email" to m?.s("email"), "mobile" to m?.s("mobile")))
}

fun Router.authRoutes() {
    post("auth/otp/request", Auth.PUBLIC) {
        val mobile = t("mobile")
        if (!mobileOk(mobile)) fail(400, "Enter a valid 10-digit mobile number.")
        val code = store.code6().also { store.otps["m:$mobile"] = it }
        // This stub sends nothing and returns the six-digit code in the reply as devOtp, unlike a
        // real OTP service, which delivers the code only to the phone and never in the API
        // response.
        obj("success" to true, "message" to "OTP sent to $mobile.", "devOtp" to code)
    }
    post("auth/otp/verify", Auth.PUBLIC) {
        val mobile = t("mobile") ?: fail(400, "Mobile is required.")
        checkOtp("m:$mobile")
        val isNew = store.customerByMobile(mobile) == null
        customerLogin(store.upsertCustomer(mobile, null, source = "MOBILE_APP"), isNew)
    }
    post("auth/email-otp/request", Auth.PUBLIC) {
        val email = t("email")?.lowercase()
        if (email == null || !email.matches(Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$"))) fail(400, "Enter a valid email address.")
        val code = store.code6().also { store.otps["e:$email"] = it }
        // As with the mobile OTP, the stub returns the email code in the reply as devOtp instead
        // of mailing it, unlike a real email OTP service, which keeps the code out of the
        // response.
        obj("success" to true, "message" to "OTP sent to $email.", "devOtp" to code)
    }
    post("auth/email-otp/verify", Auth.PUBLIC) {
        val email = t("email")?.lowercase() ?: fail(400, "Email is required.")
        if (s("audience") == "staff") {
            val u = store.staffByEmail(email) ?: fail(403, "No staff account uses $email.")
            checkOtp("e:$email")
            return@post staffLogin(u)
        }
        checkOtp("e:$email")
        val c = store.customerByEmail(email)
        customerLogin(c ?: store.add("customers", rec("name" to email.substringBefore('@'), "email" to email, "status" to "ACTIVE", "leadSource" to "EMAIL_OTP")), c == null)
    }
    post("auth/google", Auth.PUBLIC) {
        val p = jwtPayload(s("idToken")) ?: fail(400, "Google sign-in failed.")
        val email = p.t("email")?.lowercase() ?: fail(400, "Google sign-in failed.")
        val c = store.customerByEmail(email)
        customerLogin(c ?: store.add("customers", rec("name" to (p.t("name") ?: email.substringBefore('@')), "email" to email, "googleEmail" to email, "status" to "ACTIVE", "leadSource" to "GOOGLE")), c == null)
    }
    post("auth/google/staff", Auth.PUBLIC) {
        val email = jwtPayload(s("idToken"))?.t("email") ?: fail(400, "Google sign-in failed.")
        staffLogin(store.staffByEmail(email) ?: fail(403, "No staff account uses $email."))
    }
    post("auth/google/link-mobile", Auth.CUSTOMER) {
        val mobile = t("mobile")
        if (mobile == null || !mobile.matches(Regex("^[6-9]\\d{9}$"))) fail(400, "Enter a valid 10-digit mobile number.")
        val me = cust
        val owner = store.customerByMobile(mobile)
        if (owner == null || owner.s("id") == me.s("id")) {
            me.upd("mobile" to mobile)
            return@post obj("status" to "LINKED", "mobile" to mobile, "token" to signIn("customer", me.s("id")), "customer" to customerBrief(me))
        }
        val existing = store.col("googleLinks").firstOrNull { it.s("customerId") == me.s("id") && it.s("mobileE164") == "+91$mobile" && it.s("status") == "pending" }
        existing ?: store.add("googleLinks", rec("email" to (me.s("googleEmail") ?: me.s("email")), "mobileE164" to "+91$mobile", "status" to "pending", "customerId" to me.s("id"), "matchId" to owner.s("id")))
        store.notify(store.usersWithRole("SUPER_ADMIN", "FINANCE_ADMIN", "INSURANCE_EXECUTIVE"), "Gmail link request", "${me.s("email")} asks to use +91$mobile")
        obj("status" to "PENDING", "mobile" to mobile)
    }

    post("users/login", Auth.PUBLIC) {
        val login = t("mobile") ?: t("username") ?: ""
        val u = store.col("users").firstOrNull { it.s("mobile") == login || it.s("username").equals(login, true) || it.s("email").equals(login, true) }
        if (u == null || u.s("password") != s("password") || !u.isActive()) fail(401, "Invalid credentials.")
        staffLogin(u)
    }
    post("users/verify-password") { obj("valid" to (s("password") == me.s("password"))) }
    put("users/me/push-token") { me.upd("pushToken" to s("token")); null }
    get("users/me") { userView(me) }

    get("google-link/requests") { store.col("googleLinks").sortedByDescending { it.s("createdAt") }.map { store.linkView(it) } }
    on("POST", "google-link/decide", Auth.STAFF) { decideLink(s("requestId"), b("approve")) }
    on("PUT", "google-link/decide", Auth.STAFF) { decideLink(s("requestId"), b("approve")) }
    post("google-link/requests/{id}/approve") { decideLink(p("id"), true) }
    post("google-link/requests/{id}/reject") { decideLink(p("id"), false) }

    get("app/version", Auth.PUBLIC) {
        val f = q("flavor") ?: "customer"
        val v = store.col("siteSettings").associate { it.s("key") to it.s("value") }
        val code = v["app_${f}_version_code"]?.toIntOrNull()
        obj("available" to (code != null), "versionCode" to code, "versionName" to v["app_${f}_version_name"], "apkUrl" to v["app_${f}_apk_url"],
            "mandatory" to (v["app_${f}_mandatory"] == "true"), "notes" to v["app_${f}_notes"])
    }
    // The update download: a small archive standing in for the APK.
    get("app/download/{flavor}", Auth.PUBLIC) {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry("README.txt")); it.write("Stand-in update package for ${p("flavor")}".toByteArray()) }
        Raw(out.toByteArray(), "application/vnd.android.package-archive")
    }
    // Seed images: a plain PNG per name, coloured from the name.
    get("media/{name}", Auth.PUBLIC) {
        val img = BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(p("name").hashCode() or 0x404040); g.fillRect(0, 0, 320, 200)
        g.color = Color(255, 255, 255, 160); g.fillRect(0, 140, 320, 60); g.dispose()
        Raw(ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray(), "image/png")
    }
}
