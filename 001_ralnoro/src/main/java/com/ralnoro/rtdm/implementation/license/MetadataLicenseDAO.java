package com.ralnoro.rtdm.implementation.license;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.session.PFSHelper;
import com.ralnoro.svcs.validation.impl.MetadataTextSetinitVerifierProvider;
import com.ralnoro.util.setinit.SetinitVerifierInterface;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of LicenseDAO that retrieves the SETINIT from the SAS
 * metadata.
 */
public class MetadataLicenseDAO implements LicenseDAO {

    private static String PROD_NUM = "PRODNUM533";

    /**
     * A logger.
     */
    private static final Logger _logger = LogManager.getLogger(MetadataLicenseDAO.class);

    private final PFSHelper _helper;

    private final LicenseStatusBuilder _builder;

    /** Constructor. */
    public MetadataLicenseDAO(PFSHelper helper, LicenseStatusBuilder builder) {

        this._helper = helper;
        this._builder = builder;
    }

    @Override
    public LicenseStatus getLicenseStatus() {

        try {
            MetadataTextSetinitVerifierProvider svpi = new MetadataTextSetinitVerifierProvider();

            // Initialize the helper if it is not ready yet.
            if (!_helper.isOK()) {
                _helper.init();
            }
            // Read the SETINIT through the metadata information service as the privileged user.
            svpi.setInformationService(_helper.getInformationService());
            svpi.setUser(_helper.getPrivilegedUser());

            // The SETINIT is read through the metadata information service as the privileged user.
            List<SetinitVerifierInterface> list = svpi.getVerifiers();

            return _builder.createLicenseStatusFromVerifiers(list, PROD_NUM);

        } catch (Exception re) {
            // Every failure is wrapped in RTDMException. CachingLicenseChecker catches it and
            // falls back to the cached status.
            throw new RTDMException("Could not retrieve license status", re);
        }
    }

}
