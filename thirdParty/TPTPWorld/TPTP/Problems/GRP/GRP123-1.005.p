%------------------------------------------------------------------------------
% A small group problem of this project in the place of the library problem
% that atp.Vampire's main proves: a group in which every element is its own
% inverse is commutative.
%------------------------------------------------------------------------------
cnf(left_identity,axiom,
    multiply(identity,X) = X ).

cnf(left_inverse,axiom,
    multiply(inverse(X),X) = identity ).

cnf(associativity,axiom,
    multiply(multiply(X,Y),Z) = multiply(X,multiply(Y,Z)) ).

cnf(square_is_identity,axiom,
    multiply(X,X) = identity ).

cnf(prove_commutativity,negated_conjecture,
    multiply(a,b) != multiply(b,a) ).
