%------------------------------------------------------------------------------
% A first-order problem whose conjecture does not follow: the axioms have a
% model in which f(a) differs from b.
%------------------------------------------------------------------------------
fof(a_is_p,axiom,
    p(a) ).

fof(p_closed_under_f,axiom,
    ! [X] : ( p(X) => p(f(X)) ) ).

fof(f_a_is_b,conjecture,
    f(a) = b ).
