/*
 * Declares a single hook that takes an X509 certificate and returns one in its place.
 */
package app.ui;

import java.security.cert.X509Certificate;

public interface CertificateMapper
{
    public X509Certificate mapCertificate(X509Certificate original);
}
