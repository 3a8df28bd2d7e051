/*
 * ADQL, the query language of the analytics framework. The lexer reads its input through
 * CaseInsensitiveStream, so keywords are written here in upper case and match in any case.
 * The visitors compare raw token types, so the lexer rules keep this order: OR=11, AND=12,
 * TRUE=21, FALSE=22, EQUALS..GTE=43..48, PLUS=49, MINUS=50. Parser rules use token names only,
 * as a literal there would add a token ahead of them all.
 */
grammar ADQL;

singleStatement
    : query
    ;

query
    : SELECT selectItems FROM relation (WHERE where=booleanExpression)? sinceStatement? havingClause?
      (ORDER BY sortItems)? limits? EOF
    ;

sortItems
    : sortItem (COMMA sortItem)*
    ;

sortItem
    : qualifiedName (ASC | DESC)?
    ;

havingClause
    : HAVING booleanExpression
    ;

limits
    : LIMIT limit (COMMA limit)*
    ;

limit
    : integerValue
    ;

selectItems
    : setQuantifier? selectItem (COMMA selectItem)*
    ;

setQuantifier
    : DISTINCT
    | ALL
    ;

selectItem
    : qualifiedName DOT ASTERISK    #selectAllNested
    | ASTERISK                      #selectAll
    | expression (AS? label)?       #namedValueExpression
    ;

relation
    : tableName                     #relationDefault
    ;

tableName
    : qualifiedName
    ;

expression
    : booleanExpression
    ;

booleanExpression
    : NOT booleanExpression                                          #logicalNot
    | predicatedExpression                                           #booleanDefault
    | left=booleanExpression operator=AND right=booleanExpression    #logicalBinary
    | left=booleanExpression operator=OR right=booleanExpression     #logicalBinary
    ;

predicatedExpression
    : valueExpression predicate[$valueExpression.ctx]?              #predicated
    ;

predicate[ParserRuleContext value]
    : comparisonOperator right=valueExpression                                     #comparison
    | NOT? IN OPEN_PAREN valueExpression (COMMA valueExpression)* CLOSE_PAREN      #inList
    | NOT? betweenExpression[$value]                                               #betweenRange
    | NOT? LIKE pattern=string                                                     #like
    | NOT? REGEXP pattern=string                                                   #regexp
    | NOT? EXISTS                                                                  #exists
    ;

// A square bracket makes its bound inclusive, a parenthesis exclusive.
betweenExpression[ParserRuleContext value]
    : BETWEEN (OPEN_SQUARE_BRACE | OPEN_PAREN) lower=valueExpression COMMA upper=valueExpression
      (CLOSE_SQUARE_BRACE | CLOSE_PAREN)                                           #betweenInclusiveExclusive
    | BETWEEN lower=valueExpression AND upper=valueExpression                      #between
    ;

valueExpression
    : primaryExpression                                                                 #valueExpressionDefault
    | operator=(MINUS | PLUS) valueExpression                                           #unaryExpression
    | left=valueExpression operator=(ASTERISK | SLASH | PERCENT) right=valueExpression  #binaryExpression
    | left=valueExpression operator=(PLUS | MINUS) right=valueExpression                #binaryExpression
    ;

primaryExpression
    : (nullLiteral | decimalValue | integerValue | booleanValue | string)   #literalValue
    | OPEN_PAREN primaryExpression COMMA primaryExpression CLOSE_PAREN      #pairArgument
    | function                                                              #functionCall
    | qualifiedName                                                         #qualifiedNameExpression
    | OPEN_PAREN expression CLOSE_PAREN                                     #parenthesizedExpression
    ;

function
    : functionName OPEN_PAREN (ASTERISK | singleArgument (COMMA singleArgument)*)? CLOSE_PAREN
    ;

singleArgument
    : WHERE? expression
    ;

functionName
    : identifier
    ;

comparisonOperator
    : EQUALS | NEQ | LT | LTE | GT | GTE
    ;

label
    : string                        #labelReference
    | identifier                    #labelIdentifierReference
    ;

sinceStatement
    : SINCE sinceValue=timeValue (UNTIL untilValue=timeValue)? (COMPARE WITH compareWithValue=timeValue)?
    ;

timeValue
    : integerValue IDENTIFIER?
    ;

string
    : SINGLE_QUOTED_STRING          #singleQuotedString
    | DOUBLE_QUOTED_STRING          #doubleQuotedString
    ;

booleanValue
    : TRUE
    | FALSE
    ;

qualifiedName
    : identifier (DOT identifier)*
    ;

identifier
    : IDENTIFIER                    #unquotedIdentifier
    | BACKQUOTED_IDENTIFIER         #backQuotedIdentifier
    | DIGIT_IDENTIFIER              #digitIdentifier
    ;

decimalValue
    : POSITIVE_DECIMAL_VALUE        #decimalLiteral
    ;

integerValue
    : POSITIVE_INTEGER_VALUE        #integerLiteral
    ;

nullLiteral
    : NULL
    ;

SELECT: 'SELECT';
FROM: 'FROM';
WHERE: 'WHERE';
AS: 'AS';
DISTINCT: 'DISTINCT';
ALL: 'ALL';
ORDER: 'ORDER';
BY: 'BY';
ASC: 'ASC';
DESC: 'DESC';
OR: 'OR';
AND: 'AND';
NOT: 'NOT';
IN: 'IN';
BETWEEN: 'BETWEEN';
LIKE: 'LIKE';
REGEXP: 'REGEXP';
EXISTS: 'EXISTS';
NULL: 'NULL';
LIMIT: 'LIMIT';
TRUE: 'TRUE';
FALSE: 'FALSE';
HAVING: 'HAVING';
SINCE: 'SINCE';
UNTIL: 'UNTIL';
COMPARE: 'COMPARE';
WITH: 'WITH';

DOT: '.';
COMMA: ',';
OPEN_PAREN: '(';
CLOSE_PAREN: ')';
OPEN_SQUARE_BRACE: '[';
CLOSE_SQUARE_BRACE: ']';

SINGLE_QUOTED_STRING: '\'' (~['\\] | '\\' .)* '\'';
DOUBLE_QUOTED_STRING: '"' (~["\\] | '\\' .)* '"';
BACKQUOTED_IDENTIFIER: '`' (~[`\\] | '\\' .)* '`';

POSITIVE_INTEGER_VALUE: DIGIT+;
POSITIVE_DECIMAL_VALUE: DIGIT+ '.' DIGIT* EXPONENT? | DIGIT+ EXPONENT;
IDENTIFIER: (LETTER | '_') (LETTER | DIGIT | '_')*;
DIGIT_IDENTIFIER: DIGIT+ (LETTER | '_') (LETTER | DIGIT | '_')*;

ASTERISK: '*';
SLASH: '/';
EQUALS: '=';
NEQ: '<>' | '!=';
LT: '<';
LTE: '<=';
GT: '>';
GTE: '>=';
PLUS: '+';
MINUS: '-';
PERCENT: '%';

fragment DIGIT: [0-9];
fragment LETTER: [A-Z];
fragment EXPONENT: 'E' [+-]? DIGIT+;

WS: [ \t\r\n]+ -> channel(HIDDEN);

// Anything else becomes one token, so the parser reports it with its position.
UNRECOGNIZED: .;
