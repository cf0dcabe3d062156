/*
 * Holds the image source string for one picture.
 */
package br.com.dorratro.model

class PictureObject(var imgSrc: String)
