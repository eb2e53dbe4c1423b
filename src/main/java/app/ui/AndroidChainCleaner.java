package app.ui;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/** Builds a trusted certificate chain with the help of a certificate mapper. */
public final class AndroidChainCleaner extends ParcelSerializer
{
    public final CertificateMapper delegate;

    public AndroidChainCleaner(CertificateMapper delegate)
    {
        super(1);
        this.delegate = delegate;
    }

    @Override public List<Certificate> verifyChain(List<Certificate> chain, String hostname)
        throws SSLPeerUnverifiedException
    {
        // The chain must not be empty, or removeFirst throws. The first certificate always heads
        // the result.
        ArrayDeque<Certificate> queue = new ArrayDeque<>(chain);
        List<Certificate> result = new ArrayList<>();
        result.add(queue.removeFirst());
        boolean foundTrustedCertificate = false;

        // This caps the loop at 9 steps. A chain that still has no trusted root by then ends in
        // the "too long" exception.
        int purityTestsRemaining = 9;

        scrutinize_chain:
        while (purityTestsRemaining-- > 0)
        {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            X509Certificate alleged = delegate.mapCertificate(toVerify);
            if (alleged != null) {
                // the certificate or its trusted equivalent is known, so include the equivalent
                if (result.size() > 1 || !toVerify.equals(alleged)) {
                    result.add(alleged);
                }
                if (isSignedBy(alleged, alleged)) {
                    return result; // The alleged cert is a root.
                }
                foundTrustedCertificate = true;
                continue;
            }

            // look for the certificate in the rest of the chain that signed the current one
            for (Iterator<Certificate> i = queue.iterator(); i.hasNext(); )
            {
                X509Certificate signingCert = (X509Certificate) i.next();
                if (isSignedBy(toVerify, signingCert)) {
                    // A signer is taken out of the queue, so no certificate can be used twice in
                    // the result.
                    i.remove();
                    result.add(signingCert);
                    continue scrutinize_chain;
                }
            }

            // no signer found: the chain is accepted only if a trusted certificate was already found
            if (foundTrustedCertificate) {
                return result;
            }

            throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);

        }

        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    /** Returns true if {@code toVerify} was signed by {@code signedBy}. */
    public final boolean isSignedBy(X509Certificate toVerify, X509Certificate signedBy)
    {
        // Names are compared first, so the costlier signature check only runs on a likely issuer.
        if (!toVerify.getIssuerDN().equals(signedBy.getSubjectDN())) {
            return false;
        }
        try {
            toVerify.verify(signedBy.getPublicKey());
            return true;
        }
        catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override public int hashCode()
    {
        // Equality and the hash depend only on the delegate.
        return delegate.hashCode();
    }

    @Override public boolean equals(Object o)
    {
        return (o == this) || (o instanceof AndroidChainCleaner
            && ((AndroidChainCleaner) o).delegate.equals(delegate));
    }

}
