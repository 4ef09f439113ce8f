/*
 * Nested data classes describe one user record: a Response holds account fields and a Person,
 * whose addresses, study entries and the response's groups may be absent.
 */
package com.quateza.thieme.viamedici.interfaces.http

class User {
    /**
     * Generated equals and hashCode compare the groups array by reference, not by contents.
     */
    data class Response(
        val id: String,
        val erights: String,
        val person: Person,
        val ip: String,
        val firstLoginOnClient: String,
        val emailConfirmed: Boolean,
        val groups: Array<Group>?,
        val type: String,
        val username: String,
        val subscriptionType: String?
    )

    data class Person(
        val addresses: Array<Address?>,
        val firstName: String,
        val studyInfo: Array<StudyInfo>?,
        val email: String,
        val salutation: String,
        val title: String,
        val name: String
    )

    data class Group(
        val name: String
    )

    data class StudyInfo(
        val fieldOfStudy: String?,
        val siteOfStudy: String?,
        val semesterInSubject: Number?
    )

    data class Address(
        val city: String,
        val country: String,
        val street: String,
        val streetNumber: String,
        val zipCode: String
    )
}
