/*
 * Holds the result of parsing one expression: its source text, result string, tokens and errors.
 * The Builder collects tokens and errors in the order they are added, returns itself from each add
 * so calls can chain, and build wraps them into the data class.
 */
package org.lansaza.lib.parser

data class ParsedExpression(val expression:String, val result: String, val tokens: List<ParsedToken>, val errors: List<ParseError>) {

    companion object {
        @JvmStatic
        fun builder(expression:String, result:String): Builder {
            return Builder(expression,result)
        }

        class Builder(private val expression:String, private val result:String) {
            private val tokens = ArrayList<ParsedToken>()
            private val errors = ArrayList<ParseError>()

            fun addToken(type: ParsedTokenType, literal:String): Builder {
                tokens.add(ParsedToken(type, literal))
                return this
            }

            fun addError(error: ParseError): Builder {
                errors.add(error)
                return this
            }

            fun build(): ParsedExpression {
                // build passes the builder's own lists without copying, so tokens or errors added
                // later would also appear in an already built expression.
                return ParsedExpression(expression,result,tokens,errors)
            }
        }
    }
}
