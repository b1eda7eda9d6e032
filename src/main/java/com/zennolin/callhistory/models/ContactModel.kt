/*
 * Empty class with no properties or behavior.
 */
package com.zennolin.callhistory.models

class ContactModel
