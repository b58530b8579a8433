/*
 * Runs one package install on a coroutine. It creates a full-install PackageInstaller session for
 * packageName, streams the bytes from source into it, and commits with a broadcast to
 * InstallReceiver that carries kind. Nested try/finally blocks close the session and both streams
 * on every path, and any Exception after session creation abandons the session. The commit only
 * hands the session to the system; the install outcome arrives later at the receiver, not in the
 * returned value.
 */
package app.ui2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import bzh.fluxtv.player.InstallReceiver;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Coroutine body that writes an APK into a PackageInstaller session and commits it.
 * Returns null once the session is committed, otherwise the error message.
 */
public final class InstallApkTask extends SuspendLambda implements Function2<Object, Object, Object> {

   public final Context context;
   public final String packageName;
   public final boolean replace;
   public final Function0<? extends InputStream> source;
   public final String kind;

   public InstallApkTask(Context context, String packageName, boolean replace, Function0<? extends InputStream> source,
                    String kind, Continuation completion) {
      super(2, completion);
      this.context = context;
      this.packageName = packageName;
      this.replace = replace;
      this.source = source;
      this.kind = kind;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new InstallApkTask(this.context, this.packageName, this.replace, this.source, this.kind, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      Context appContext = this.context.getApplicationContext();
      PackageInstaller pi = appContext.getPackageManager().getPackageInstaller();
      Intrinsics.checkNotNullExpressionValue(pi, "getPackageInstaller(...)");
      // -1 marks that no session exists yet, so the catch block abandons only a session that
      // createSession actually returned.
      int sessionId = -1;
      try {
         PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
         params.setAppPackageName(this.packageName);
         // Only replacements on API 31 and up ask to skip the user prompt; other installs keep the
         // platform default.
         if (this.replace && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
         }

         sessionId = pi.createSession(params);
         PackageInstaller.Session session = pi.openSession(sessionId);
         Throwable sessionError = null;

         try {
            // The source is opened only after the session, so a failure while creating or opening
            // the session never opens the stream.
            Closeable inputCloseable = this.source.invoke();
            Throwable inputError = null;

            try {
               InputStream input = (InputStream) inputCloseable;
               // Length -1 means the size is not known up front; the entry name is the fixed
               // "app.apk".
               OutputStream out = session.openWrite("app.apk", 0L, -1L);
               Throwable outError = null;

               try {
                  Intrinsics.checkNotNull(out);
                  ByteStreamsKt.copyTo(input, out, 65536);
                  // fsync forces the written bytes to storage before the session is committed.
                  session.fsync(out);
               } catch (Throwable t) {
                  outError = t;
                  throw t;
               } finally {
                  CloseableKt.closeFinally(out, outError);
               }
            } catch (Throwable t) {
               inputError = t;
               throw t;
            } finally {
               CloseableKt.closeFinally(inputCloseable, inputError);
            }

            // The session id also serves as the PendingIntent request code, so each session gets
            // its own PendingIntent instead of FLAG_UPDATE_CURRENT rewriting another session's
            // extras.
            int callbackId = sessionId;
            Intent intent = (new Intent(appContext, InstallReceiver.class)).setAction("bzh.fluxtv.player.INSTALL_STATUS").putExtra("kind", this.kind);
            Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
            // On API 31+ FLAG_MUTABLE is added to FLAG_UPDATE_CURRENT, because a mutability flag
            // is required there and the installer fills status extras into the intent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
               flags |= PendingIntent.FLAG_MUTABLE;
            }

            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, callbackId, intent, flags);
            session.commit(pendingIntent.getIntentSender());
         } catch (Throwable t) {
            sessionError = t;
            throw t;
         } finally {
            CloseableKt.closeFinally(session, sessionError);
         }
         return null;
      } catch (Exception e) {
         // Failures from abandonSession are swallowed, so the returned text is always the message
         // of the caught exception.
         if (sessionId >= 0) {
            try {
               pi.abandonSession(sessionId);
            } catch (Exception ignored) {
            }
         }
         String message = e.getMessage();
         // Example: an exception with no message, such as a bare IllegalStateException, returns
         // "IllegalStateException".
         return message == null ? e.getClass().getSimpleName() : message;
      }
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Builds a fresh instance bound to the given continuation and runs the body at once with
      // Unit as the resumed value.
      return ((InstallApkTask) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }
}
