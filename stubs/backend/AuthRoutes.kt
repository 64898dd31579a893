// Part of the backend stand-in (BackendStub): sign-up, sign-in (password or identity-provider
// profile) and sign-out.
package backend

import com.google.gson.JsonObject

internal fun BackendStub.authRoutes() {
    route("POST", "/api/auth/register") { req ->
        val email = str(req.body, "email").orEmpty().trim()
        val username = str(req.body, "username").orEmpty().trim()
        val password = str(req.body, "password").orEmpty()
        val errors = listOfNotNull(
            ("email" to "Email is not valid").takeIf { !email.contains('@') },
            ("username" to "Username is required").takeIf { username.isEmpty() },
            ("password" to "Password must be at least 6 characters").takeIf { password.length < 6 },
        )
        when {
            errors.isNotEmpty() -> invalid(*errors.toTypedArray())
            accounts.any { it.email.equals(email, true) } -> fail(409, "Email is already registered")
            accounts.any { it.username.equals(username, true) } -> fail(409, "Username is already taken")
            else -> signedIn(addAccount(email, username, password))
        }
    }
    route("POST", "/api/auth/login") { req ->
        val login = str(req.body, "login").orEmpty().trim()
        val password = str(req.body, "password")
        accounts.find { (it.email.equals(login, true) || it.username.equals(login, true)) && it.password != null && it.password == password }
            ?.let { signedIn(it) } ?: fail(401, "Invalid login or password")
    }
    // The identity provider's profile becomes an account: found by its id, else linked by e-mail, else created.
    route("POST", "/api/auth/nexa") { req ->
        val nexaId = str(req.body, "nexaId")
        val email = str(req.body, "email")
        if (nexaId.isNullOrBlank() || str(req.body, "accessToken").isNullOrBlank()) return@route fail(400, "Nexa ID token is missing")
        val account = accounts.find { it.nexaId == nexaId }
            ?: email?.let { e -> accounts.find { it.email.equals(e, true) } }?.also { it.nexaId = nexaId }
            ?: addAccount(email, str(req.body, "displayName") ?: email?.substringBefore('@') ?: nexaId, null, nexaId)
        str(req.body, "avatar")?.let { account.avatar = it }
        signedIn(account)
    }
    route("POST", "/api/auth/logout") { req ->
        str(req.body, "refreshToken")?.let { refresh ->
            refreshTokens.remove(refresh)?.let { accessTokens.remove(it) }
        }
        ok(null)
    }
}

private fun BackendStub.signedIn(a: BackendStub.Account): BackendStub.Reply {
    val (access, refresh) = openSession(a)
    return ok(JsonObject().apply {
        add("tokens", JsonObject().apply { addProperty("accessToken", access); addProperty("refreshToken", refresh) })
        add("user", userJson(a))
    })
}

internal fun userJson(a: BackendStub.Account) = JsonObject().apply {
    addProperty("id", a.id); addProperty("username", a.username); addProperty("email", a.email)
    addProperty("isPremium", a.isPremium); addProperty("role", a.role); addProperty("avatar", a.avatar)
}
