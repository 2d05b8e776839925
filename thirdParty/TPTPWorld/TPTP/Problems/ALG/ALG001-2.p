%------------------------------------------------------------------------------
% A small problem of this project in the place of the library problem that
% atp.KRHyper's main proves: a set that holds a and b and is closed under a
% binary operation holds a.(b.a).
%------------------------------------------------------------------------------
cnf(closed_under_op,axiom,
    ( ~ in(X)
    | ~ in(Y)
    | in(op(X,Y)) ) ).

cnf(a_in,axiom,
    in(a) ).

cnf(b_in,axiom,
    in(b) ).

cnf(prove_a_b_a_in,negated_conjecture,
    ~ in(op(a,op(b,a))) ).
