// Part of the backend stand-in (BackendStub): premium orders and the billing service behind them.
// Billing answers every order unpaid; only a test's own call, Billing.markPaid, pays one (no HTTP
// route can), and a paid order makes its account premium.
package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Billing internal constructor(private val stub: BackendStub) {
    class Order(val id: String, val accountId: String, @Volatile var paid: Boolean = false)

    val orders = ConcurrentHashMap<String, Order>()

    fun markPaid(orderId: String) {
        val order = orders.getValue(orderId)
        order.paid = true
        stub.accounts.find { it.id == order.accountId }?.isPremium = true
    }
}

internal fun BackendStub.paymentRoutes() = Billing(this).also { billing ->
    route("POST", "/api/payment/orders") { req ->
        requireUser(req) { u -> ok(orderJson(Billing.Order(UUID.randomUUID().toString(), u.id).also { billing.orders[it.id] = it })) }
    }
    route("GET", "/api/payment/orders/{id}") { req ->
        requireUser(req) { u ->
            billing.orders[req.params["id"]]?.takeIf { it.accountId == u.id }?.let { ok(orderJson(it)) } ?: fail(404, "Order not found")
        }
    }
}

private fun BackendStub.orderJson(o: Billing.Order) = JsonObject().apply {
    addProperty("id", o.id)
    addProperty("status", if (o.paid) "PAID" else "PENDING")
    addProperty("paymentUrl", "${url}pay/${o.id}")
}
