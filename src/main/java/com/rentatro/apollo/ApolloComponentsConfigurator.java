package com.rentatro.apollo;

/**
 * Package-private and empty, so it adds nothing outside com.rentatro.apollo.
 */
class ApolloComponentsConfigurator {
}
