/*
 * API error for the license call that carries, beside the API name, entry point and message passed
 * to ApiErrorException, the GetLicense.Response it came with, readable through getResponse.
 */
package net.calmera.bookend.sdk.server.api.exception;

import net.calmera.bookend.sdk.server.api.ApiErrorException;
import net.calmera.bookend.sdk.server.api.GetLicense;

public class GetLicenseApiErrorException extends ApiErrorException {
	
	private GetLicense.Response	response;

	public GetLicenseApiErrorException(String api_name,int entry_point,String message,GetLicense.Response rsp) {
		
		super(api_name,entry_point,message);
		
		response = rsp;
	}

	public GetLicense.Response getResponse() { return response; }
}
