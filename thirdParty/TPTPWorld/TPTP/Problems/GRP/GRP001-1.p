%------------------------------------------------------------------------------
% A small group problem of this project in the place of the library problem that
% atp.VampireClient sends: from a left identity, left inverses and associativity,
% the identity is a right identity too.
%------------------------------------------------------------------------------
cnf(left_identity,axiom,
    multiply(identity,X) = X ).

cnf(left_inverse,axiom,
    multiply(inverse(X),X) = identity ).

cnf(associativity,axiom,
    multiply(multiply(X,Y),Z) = multiply(X,multiply(Y,Z)) ).

cnf(prove_right_identity,negated_conjecture,
    multiply(a,identity) != a ).
