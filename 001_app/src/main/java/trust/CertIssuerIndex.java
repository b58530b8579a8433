/*
 * OkHttp TrustRootIndex over a fixed set of CA certificates, grouped by subject name in input
 * order. A lookup takes a certificate's issuer name, fetches the CAs with that subject, and
 * returns the first one whose public key verifies the certificate's signature. equals and hashCode
 * compare only the subject map, so two indexes built from equal certificates are equal.
 */
package trust;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.tls.TrustRootIndex;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertIssuerIndex implements TrustRootIndex {
   /**
    * Several CAs may share a subject name, so each name maps to a set. LinkedHashSet drops exact
    * duplicates and keeps input order, and that order decides which match is found first.
    */
   public final LinkedHashMap<X500Principal, Set<X509Certificate>> bySubject;

   public CertIssuerIndex(X509Certificate... caCerts) {
      super();
      LinkedHashMap<X500Principal, Set<X509Certificate>> map = new LinkedHashMap<>();
      for (X509Certificate caCert : caCerts) {
         X500Principal subject = caCert.getSubjectX500Principal();
         Set<X509Certificate> certs = map.get(subject);
         if (certs == null) {
            certs = new LinkedHashSet<>();
            map.put(subject, certs);
         }

         certs.add(caCert);
      }

      this.bySubject = map;
   }

   // Returns the CA whose subject is the certificate's issuer and whose key verifies its signature, or null.
   @Override
   public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
      X500Principal issuer = cert.getIssuerX500Principal();
      Set<X509Certificate> candidates = this.bySubject.get(issuer);
      // An unknown issuer returns null without checking any signature.
      if (candidates == null) {
         return null;
      } else {
         Object found;
         search: {
            Iterator<X509Certificate> iterator = candidates.iterator();

            while (true) {
               if (!iterator.hasNext()) {
                  found = null;
                  break search;
               }

               found = iterator.next();
               X509Certificate candidate = (X509Certificate) found;

               try {
                  // verify throws when the key does not match or the signature is bad; any
                  // exception moves on to the next candidate.
                  cert.verify(candidate.getPublicKey());
               } catch (Exception e) {
                  continue;
               }

               // The first candidate that verifies is the one returned.
               break;
            }
         }

         return (X509Certificate) found;
      }
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Equal when it is the same object, or another CertIssuerIndex with an equal subject map.
      if (other != this && (!(other instanceof CertIssuerIndex) || !Intrinsics.areEqual(((CertIssuerIndex) other).bySubject, this.bySubject))) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return this.bySubject.hashCode();
   }
}
