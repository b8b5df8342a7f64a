package com.quarador.LEAP.Base.Service;

/**
 * Client of the LEAP service layer, as held by Global and the FrameworkManager.
 */
public class LEAPServiceClient {
}
