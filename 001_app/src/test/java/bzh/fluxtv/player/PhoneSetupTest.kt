/*
 * Drives the phone pairing screen with Robolectric against a local ProviderServer. The tests check
 * that the screen shows a URL and QR code carrying a pairing code, and that it expires and renews
 * that code. They also check how the screen's HTTP server answers raw socket requests, and how a
 * phone-supplied source is handed over to the hub. Most tests open the screen on loopback through
 * pairingOnLoopback, which waits until a PhoneConnection session exists. They then read or set the
 * session owner's state, attempts and consumed inside synchronized(owner.lock). Every test ends
 * with pause, stop and destroy so the session is torn down before the next one.
 */
package bzh.fluxtv.player

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui2.Account
import app.ui2.ChannelRepository
import app.ui2.ConnectionState
import app.ui2.IptvRepository
import app.ui2.PhoneConnection
import app.ui2.PhoneSource
import app.ui2.ServerTask
import bzh.fluxtv.stubs.ProviderServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.file.Paths
import java.time.Duration

/** Configuration depuis le téléphone : l'écran d'appairage et la page servie par la télé. */
@RunWith(RobolectricTestRunner::class)
class PhoneSetupTest {
    /**
     * A new server is started for each test and stopped in tearDown, so no test sees connections
     * or state left by another.
     */
    private lateinit var server: ProviderServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which tests read back through server.port().
        server = ProviderServer.start(0, Paths.get("../stubs/data"))
        context = RuntimeEnvironment.getApplication()
        // Both repositories keep state at object level, so clearing the cached preferences and
        // channel caches stops a source loaded by an earlier test from showing here.
        IptvRepository.prefsCache = null
        ChannelRepository.clearCaches(context)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the status as a plain String so it compares directly with getString results.
     */
    private fun status(screen: PhoneSetupActivity) =
        screen.requireViewById<TextView>(R.id.phoneStatus).text.toString()

    /** Écran ouvert sur la boucle locale (extra « host » de l'écran), une fois la page servie. */
    private fun pairingOnLoopback(): Pair<org.robolectric.android.controller.ActivityController<PhoneSetupActivity>, PhoneConnection> {
        val intent = Intent(context, PhoneSetupActivity::class.java).putExtra("host", "127.0.0.1")
        val controller = Robolectric.buildActivity(PhoneSetupActivity::class.java, intent).setup()
        val screen = controller.get()
        // setup() runs create, start and resume, but the session appears later from background
        // work, so the main looper is polled. If it never appears within idleUntil's 15 s, the !!
        // on the next line fails the test.
        idleUntil { screen.session != null }
        return controller to screen.session!!
    }

    /** Envoie une requête brute à la page de la télé (127.0.0.1) et renvoie ce qu'elle répond. */
    private fun send(connection: PhoneConnection, request: String): String {
        // The request is written byte for byte so tests can send any request line. Reading until
        // the TV closes the stream collects the whole answer, which is "" if it closes without
        // writing.
        Socket().use { socket ->
            socket.connect(InetSocketAddress("127.0.0.1", connection.serverSocket.localPort), 5_000)
            // The 10 s read timeout bounds a silent connection. A SocketTimeoutException is an
            // IOException, so it is swallowed below and whatever already arrived is returned.
            socket.soTimeout = 10_000
            socket.getOutputStream().apply { write(request.toByteArray(Charsets.UTF_8)); flush() }
            val answer = ByteArrayOutputStream()
            try {
                socket.getInputStream().copyTo(answer)
            } catch (e: IOException) {
                // Connexion coupée par la télé : rien de plus à lire.
            }
            return answer.toString("UTF-8")
        }
    }

    @Test
    fun phoneButtonOpensThePairingScreenWhichFindsNoLocalAddress() {
        // Declaring the Leanback feature makes the emulated device a TV before SetupActivity is
        // built. On that device the phone button is expected to be visible.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        val phone = setup.requireViewById<TextView>(R.id.btnPhone)
        assertEquals(View.VISIBLE, phone.visibility)
        phone.performClick()
        // performClick only records the intent with the shadow; the pairing screen is then built
        // by hand from that same intent.
        val opened = shadowOf(setup).nextStartedActivity
        assertEquals(PhoneSetupActivity::class.java.name, opened.component!!.className)

        val controller = Robolectric.buildActivity(PhoneSetupActivity::class.java, opened).setup()
        val screen = controller.get()
        val noNetwork = screen.getString(R.string.phone_no_network)
        // The address lookup finishes off the main thread, so the test polls until the status
        // reaches the no-network text.
        idleUntil { status(screen) == noNetwork }
        // L'adresse locale n'est pas trouvée (préfixe d'adresse laissé vide) : pas de serveur, pas de QR.
        assertEquals(noNetwork, status(screen))
        assertNull(screen.session)
        assertEquals(View.INVISIBLE, screen.requireViewById<View>(R.id.qrCard).visibility)
        assertEquals(View.GONE, screen.requireViewById<View>(R.id.phoneAddress).visibility)
        val retry = screen.requireViewById<TextView>(R.id.btnPhoneRetry)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(screen.getString(R.string.phone_try_again), retry.text.toString())

        // The click switches the status to "preparing" and hides the button synchronously, before
        // any looper idling, which the next two assertions rely on.
        retry.performClick()
        assertEquals(screen.getString(R.string.phone_preparing), status(screen))
        assertEquals(View.GONE, retry.visibility)
        idleUntil { status(screen) == noNetwork }
        assertEquals(noNetwork, status(screen))
        assertEquals(View.VISIBLE, retry.visibility)

        screen.requireViewById<View>(R.id.btnPhoneBack).performClick()
        assertTrue(screen.isFinishing)
        controller.pause().stop().destroy()
    }

    @Test
    fun pairingScreenShowsAddressAndQrThenRenewsTheCodeAndClosesOnBack() {
        val (controller, first) = pairingOnLoopback()
        val screen = controller.get()
        val url = screen.requireViewById<TextView>(R.id.phoneUrl).text.toString()
        assertEquals(first.url, url)
        // Expected URL shape: scheme, loopback host, the server's port, then a six-character code
        // drawn from A–Z and 2–9. The next two lines tie the code to owner.pairingCode and the
        // port to serverSocket.localPort.
        assertTrue(url, Regex("http://127\\.0\\.0\\.1:\\d+/[A-Z2-9]{6}").matches(url))
        assertEquals(first.owner.pairingCode, url.substringAfterLast('/'))
        assertEquals(first.serverSocket.localPort, url.substringAfter("127.0.0.1:").substringBefore('/').toInt())
        val qr = screen.requireViewById<ImageView>(R.id.qrImage).drawable
        // The QR code must be set as a BitmapDrawable with a non-zero width, not just any
        // drawable.
        assertTrue(qr is BitmapDrawable && qr.bitmap.width > 0)
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.qrCard).visibility)
        assertEquals(1f, screen.requireViewById<View>(R.id.qrCard).alpha)
        assertEquals(View.VISIBLE, screen.requireViewById<View>(R.id.phoneAddress).visibility)
        assertEquals(screen.getString(R.string.phone_waiting), status(screen))
        val retry = screen.requireViewById<TextView>(R.id.btnPhoneRetry)
        assertEquals(View.GONE, retry.visibility)
        // Le serveur écoute bien sur l'adresse affichée.
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", first.serverSocket.localPort), 5_000) }

        // 45 s sans téléphone : l'aide s'affiche.
        val hint = screen.requireViewById<View>(R.id.phoneHint)
        assertEquals(View.GONE, hint.visibility)
        // idleFor advances the emulated main-looper clock by 46 s, just past the 45 s threshold,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46))
        assertEquals(View.VISIBLE, hint.visibility)

        // Fin du délai de la page (la tâche de délai du serveur) : le code expire, « Nouveau QR code ».
        ServerTask(first, 2).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.phone_expired), status(screen))
        // Expiry closes the listening socket, so the old code can no longer be reached.
        assertTrue(first.serverSocket.isClosed)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(screen.getString(R.string.phone_new_qr), retry.text.toString())

        retry.performClick()
        // The renewed session is detected by identity (!==), because renewal replaces the
        // PhoneConnection object.
        idleUntil { screen.session != null && screen.session !== first }
        val second = screen.session!!
        // Each renewal is expected to draw a different code from the previous one.
        assertNotEquals(first.owner.pairingCode, second.owner.pairingCode)
        assertEquals(second.url, screen.requireViewById<TextView>(R.id.phoneUrl).text.toString())
        assertEquals(screen.getString(R.string.phone_waiting), status(screen))
        assertFalse(second.serverSocket.isClosed)

        screen.requireViewById<View>(R.id.btnPhoneBack).performClick()
        assertTrue(screen.isFinishing)
        // Destroying the activity must clear session, close the socket and shut down clientPool,
        // as the last three assertions check.
        controller.pause().stop().destroy()
        assertNull(screen.session)
        assertTrue(second.serverSocket.isClosed)
        assertTrue(second.clientPool.isShutdown)
    }

    @Test
    fun phonePostingTheProviderAccountIsRefusedAtTheRequestLine() {
        val (controller, connection) = pairingOnLoopback()
        val screen = controller.get()
        val code = connection.owner.pairingCode
        // The form points the account at the local ProviderServer with its demo credentials,
        // URL-encoded as a form field value.
        val form = "type=xtream&server=" + java.net.URLEncoder.encode("http://127.0.0.1:${server.port()}", "UTF-8") +
            "&user=demo&pass=demo123"
        val answer = send(connection, "POST /$code HTTP/1.1\r\nHost: 127.0.0.1\r\n" +
            "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: ${form.length}\r\n\r\n$form")
        // La ligne de requête n'est pas découpée (séparateur laissé vide) : la télé coupe sans répondre.
        assertEquals("", answer)
        // A condition that is never true makes idleUntil spend its whole 1 s running the looper.
        // This gives the server's threads time to act before state is inspected.
        idleUntil(1_000) { false }
        // Owner fields are read under owner.lock, the same monitor the other tests use to read or
        // write them.
        synchronized(connection.owner.lock) {
            assertEquals(ConnectionState.WAITING, connection.owner.state)
            assertFalse(connection.owner.consumed)
        }
        assertEquals(screen.getString(R.string.phone_waiting), status(screen))
        assertNull(shadowOf(screen).nextStartedActivity)
        // The same session object is still in place: the refused request neither replaced nor
        // ended it.
        assertSame(connection, screen.session)
        controller.pause().stop().destroy()
    }

    @Test
    fun wrongCodesAreRefusedBeforeBeingCounted() {
        val (controller, connection) = pairingOnLoopback()
        val screen = controller.get()
        // Thirty-one requests, one more than the 30 counted attempts that the last test shows are
        // enough to block the code. Each answer must be empty.
        repeat(31) {
            assertEquals("", send(connection, "GET /MAUVAIS HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n"))
        }
        idleUntil(1_000) { false }
        // Refusées à la ligne de requête, elles ne sont pas comptées : rien n'est bloqué.
        synchronized(connection.owner.lock) { assertEquals(0, connection.owner.attempts) }
        assertFalse(connection.serverSocket.isClosed)
        assertEquals(screen.getString(R.string.phone_waiting), status(screen))
        controller.pause().stop().destroy()
    }

    // Les deux tests suivants partent de là où la requête du téléphone s'arrête (voir plus haut) :
    // ce que DispatchTask (14) fait d'une saisie rendue par la page, et de trente codes comptés.

    @Test
    fun sourceHandedOverByThePageIsAppliedAndOpensTheHub() {
        val (controller, connection) = pairingOnLoopback()
        val screen = controller.get()
        val account = Account("http://127.0.0.1:${server.port()}", "demo", "demo123")
        // currentClient is invoked directly with a PhoneSource, skipping the HTTP layer. The true
        // flag and the two empty strings are passed as they stand.
        connection.currentClient!!.invoke(PhoneSource(true, account, "", ""))
        var hub: Intent? = null
        // The loop works like idleUntil but also captures the started intent. nextStartedActivity
        // removes the intent from the shadow's queue, so it is checked once per pass.
        val end = System.currentTimeMillis() + 15_000
        while (hub == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            hub = shadowOf(screen).nextStartedActivity
            Thread.sleep(20)
        }
        assertNotNull(hub)
        assertEquals(HubActivity::class.java.name, hub!!.component!!.className)
        // Only the two flags are masked out, so other flags on the intent don't affect the check;
        // both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            hub.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(screen.isFinishing)
        // Four channels is the size of the catalogue loaded from the server's data folder.
        assertEquals(4, ChannelRepository.channels.size)
        synchronized(connection.owner.lock) { assertEquals(ConnectionState.CONNECTED, connection.owner.state) }
        controller.pause().stop().destroy()
    }

    @Test
    fun thirtyCountedWrongCodesBlockTheCode() {
        val (controller, connection) = pairingOnLoopback()
        val screen = controller.get()
        // The counter is preset to 30 under the lock. A single further wrong request is then
        // expected to close the server and show the too-many status.
        synchronized(connection.owner.lock) { connection.owner.attempts = 30 }
        assertEquals("", send(connection, "GET /MAUVAIS HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n"))
        val tooMany = screen.getString(R.string.phone_too_many)
        idleUntil { status(screen) == tooMany }
        assertEquals(tooMany, status(screen))
        assertTrue(connection.serverSocket.isClosed)
        val retry = screen.requireViewById<TextView>(R.id.btnPhoneRetry)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(screen.getString(R.string.phone_new_qr), retry.text.toString())
        controller.pause().stop().destroy()
    }
}
