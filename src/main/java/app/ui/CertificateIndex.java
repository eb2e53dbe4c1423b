/*
 * Indexes certificates by subject name so that a certificate's issuer can be looked up among them.
 * The constructor groups the given certificates into per-subject sets, keeping their order and
 * dropping equal duplicates. mapCertificate looks up the set stored under the certificate's issuer
 * name and returns the first member whose public key verifies its signature. Two indexes are equal
 * when their subject maps are equal.
 */
package app.ui;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements CertificateMapper {
    public final Map<X500Principal, Set<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

    public CertificateIndex(X509Certificate... certificates) {
        for (X509Certificate cert : certificates) {
            X500Principal subject = cert.getSubjectX500Principal();
            Set<X509Certificate> certificates2 = certificatesBySubject.get(subject);
            if (certificates2 == null) {
                // Several certificates can share one subject name, so each subject maps to a set
                // of them.
                certificates2 = new LinkedHashSet<>(1);
                certificatesBySubject.put(subject, certificates2);
            }
            certificates2.add(cert);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (other instanceof CertificateIndex
                && ((CertificateIndex) other).certificatesBySubject.equals(certificatesBySubject));
    }

    @Override
    public int hashCode() {
        return certificatesBySubject.hashCode();
    }

    // Returns the indexed certificate whose subject is the issuer and whose key verifies the signature
    @Override
    public X509Certificate mapCertificate(X509Certificate certificate) {
        X500Principal issuer = certificate.getIssuerX500Principal();
        Set<X509Certificate> certificates = certificatesBySubject.get(issuer);
        if (certificates == null) {
            // No indexed certificate has the issuer's name as its subject.
            return null;
        }
        for (X509Certificate cert : certificates) {
            PublicKey publicKey = cert.getPublicKey();
            try {
                certificate.verify(publicKey);
                return cert;
            } catch (Exception escaped) {
                continue;
            }
        }
        return null;
    }
}
