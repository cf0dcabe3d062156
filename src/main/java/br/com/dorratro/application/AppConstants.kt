/*
 * Groups app-wide constants: preferences name, email pattern, blob storage base URL, a request
 * code and document type codes.
 */
package br.com.dorratro.application

class AppConstants {
	companion object {
		const val SHARED_PREFS = "DORRATRO"

		const val EMAIL_ADDRESS_PATTERN =
			"^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$"

		const val BLOB_BASE_URL = "https://storage.example/"

		//REQUESTS
		const val REQUEST_SUMMARY = 51

		//DOCUMENTS TYPE
		const val FOLDER = 0
		const val MANUAL = 1
	}
}
