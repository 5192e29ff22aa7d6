// Stand-in for Firebase Authentication's AuthResult (firebase-auth is not served here): the result
// of a sign-in task.
package com.google.firebase.auth;

/**
 * Holds no user, unlike the real AuthResult, whose getUser gives the signed-in user.
 */
public class AuthResult {
}
