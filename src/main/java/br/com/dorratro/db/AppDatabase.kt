/*
 * Holds the local database name and schema version constants.
 */
package br.com.dorratro.db

object AppDatabase {
	const val NAME = "DorratroDB"
	const val VERSION = 1
}
